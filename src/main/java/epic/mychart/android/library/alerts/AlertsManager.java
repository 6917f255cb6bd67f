package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The shown patient's alerts, as the session's server last listed them.
 */
public class AlertsManager {
    private static final AlertsManager sInstance = new AlertsManager();

    /** The server's answer to GetAlerts. */
    public static class Alerts {
        private List<String> alerts;
    }

    private Alerts mAlerts;

    public static AlertsManager getInstance() {
        return sInstance;
    }

    /**
     * Asks the server for the patient's alerts; does nothing without a patient (nobody logged in).
     */
    public void refreshAlerts(Context context, PatientAccess patient) {
        if (patient == null) {
            return;
        }
        HashMap<String, Object> request = SessionUtil.newUserRequest();
        request.put("accountId", patient.getAccountId());
        new WebServiceTask<>(context, SessionUtil.getWebServer().getApiUrl("GetAlerts"), request, Alerts.class)
                .setCompleteListener(alerts -> mAlerts = alerts)
                .run();
    }
}
