package epic.mychart.android.library.healthlinks

import android.content.Context
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import epic.mychart.android.library.R
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The health-data connector in use (Google Fit, or Health Connect when the sync job reads from it)
 * and the Health Connect permission request.
 */
object FitConnectHelper {

    class Connector {
        fun isHealthConnectEnabled(context: Context): Boolean =
            GoogleFitJobManager(context).externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT

        fun getSourceName(context: Context): String =
            context.getString(if (isHealthConnectEnabled(context)) R.string.wp_health_connect_name else R.string.wp_google_fit_name)
    }

    @JvmField
    val connector = Connector()

    /**
     * Asks for read permission on the row types' Health Connect records through launcher, whose
     * result goes to the callback it was registered with. When all are granted already, callback
     * gets the granted set directly.
     */
    @JvmStatic
    fun requestPermissions(
        rowTypes: Set<Int>,
        client: HealthConnectClient,
        host: Fragment,
        launcher: ActivityResultLauncher<Set<String>>,
        callback: ActivityResultCallback<Set<String>>
    ) {
        val permissions = rowTypes.mapNotNull { DataTypeNames.getHealthConnectRecordType(it) }
            .map { HealthPermission.getReadPermission(it) }.toSet()
        MainScope().launch {
            val granted = client.permissionController.getGrantedPermissions()
            if (granted.containsAll(permissions)) {
                callback.onActivityResult(granted)
            } else if (host.isAdded) {
                launcher.launch(permissions)
            }
        }
    }
}
