package epic.mychart.android.library.accountsettings;

/**
 * The server's answer to AddDevice.
 */
public class AddDeviceResponse {

    public enum Status {
        ADD_DEVICE_SUCCEEDED,
        ADD_DEVICE_FAILED
    }

    private Status status;
    private String deviceToken;

    public Status getStatus() {
        return status;
    }

    /**
     * The token this device logs in with (device-token login).
     */
    public String getDeviceToken() {
        return deviceToken;
    }
}
