package epic.mychart.android.library.location;

import android.content.Context;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.PreferencesUtil;

/**
 * The appointment whose arrival is watched for: its contact serial number is kept in preference
 * "Preference_Monitored_Appointment_Csn".
 */
public class AppointmentArrivalMonitoringManager {

    /**
     * Null when no appointment is watched.
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        String csn = PreferencesUtil.getString("Preference_Monitored_Appointment_Csn", null);
        return csn != null ? new MonitoredForArrivalAppointment(csn) : null;
    }
}
