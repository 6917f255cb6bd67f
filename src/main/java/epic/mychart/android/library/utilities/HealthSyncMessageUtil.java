package epic.mychart.android.library.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

/**
 * Messages of the health-data sync: debug lines for the log, and messages shown to the user.
 */
public final class HealthSyncMessageUtil {

    private static final String TAG = "HealthDataSync";

    private HealthSyncMessageUtil() {
    }

    public static void logMessage(Context context, String message, String orgID) {
        Log.d(TAG, "[" + orgID + "] " + message);
    }

    public static void showMessage(Context context, String message, String orgID) {
        logMessage(context, message, orgID);
        ToastUtil.showToast(context, message, Toast.LENGTH_LONG);
    }
}
