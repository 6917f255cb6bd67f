package epic.mychart.android.library.location.models;

/**
 * An appointment whose arrival is watched for.
 */
public class MonitoredForArrivalAppointment {
    private final String csn;

    public MonitoredForArrivalAppointment(String csn) {
        this.csn = csn;
    }

    public String getCsn() {
        return csn;
    }
}
