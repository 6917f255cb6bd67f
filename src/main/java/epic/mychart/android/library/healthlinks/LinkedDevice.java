package epic.mychart.android.library.healthlinks;

/**
 * A device linked to the account's health-data sync.
 */
public final class LinkedDevice {

    private final String linkedId;

    public LinkedDevice(String linkedId) {
        this.linkedId = linkedId;
    }

    public String getLinkedId() {
        return linkedId;
    }
}
