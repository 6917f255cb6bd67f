package epic.mychart.android.library.utilities;

/**
 * Another name of {@link DeviceUtil}.
 */
public class DeviceUtils {

    public static String getDeviceLinkedId() {
        return DeviceUtil.getDeviceLinkedId();
    }

    public static void clearDeviceLink(String linkedId) {
        DeviceUtil.clearDeviceLink(linkedId);
    }
}
