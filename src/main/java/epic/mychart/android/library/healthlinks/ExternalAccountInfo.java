package epic.mychart.android.library.healthlinks;

import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The current account's health-data link: the row types it syncs, its linked devices and the
 * source the readings come from.
 */
public final class ExternalAccountInfo {

    private static final ExternalAccountInfo instance = new ExternalAccountInfo();

    private int[] linkedRowTypes = new int[0];
    private final List<LinkedDevice> linkedDevices = new ArrayList<>();
    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;

    private ExternalAccountInfo() {
    }

    public static ExternalAccountInfo getInstance() {
        return instance;
    }

    public int[] getLinkedRowTypes() {
        return linkedRowTypes;
    }

    public void setLinkedRowTypes(int[] linkedRowTypes) {
        this.linkedRowTypes = linkedRowTypes;
    }

    /**
     * The held list itself; removing from it changes the account's linked devices.
     */
    public List<LinkedDevice> getLinkedDevices() {
        return linkedDevices;
    }

    public FlowsheetReadingExternalSource getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
    }
}
