/*
 * Turns health-data sync events into text messages and a timestamped log file, depending on
 * whether the syncing-logs preference is on. When it is on, each log method builds a debug string
 * from a string resource, usually with the exception text and the source name from
 * getDataSourceName. It then passes that string to HealthSyncMessageUtil.logMessage and appends it
 * through appendLogToFile. When the preference is off, most log methods do nothing.
 * Reauthentication failure is the exception, showing a user-facing message, and sign-in failure
 * shows a toast. Methods that accept a nullable Context return at once on null.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import android.widget.Toast

import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.HealthSyncMessageUtil
import epic.mychart.android.library.utilities.SharedPreferenceUtil
import epic.mychart.android.library.utilities.StringListUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

object HealthDataLogger {

    /**
     * Only the FULLY_AUTHENTICATED status asks the connector for its source name; every other
     * status falls back to the generic string resource.
     */
    private fun getDataSourceName(context: Context): String {
        return when (WPAPIUserManager.getAuthenticationStatus()) {
            //Also log the Google Fit or Health Connect name if user has signed in
            WPAPIAuthenticationStatus.FULLY_AUTHENTICATED -> FitConnectHelper.connector.getSourceName(context)

            //Otherwise just generically refer to it as "Health Data"
            else -> context.getString(R.string.wp_health_data_debug_name)
        }
    }

    /**
     * Builds a readable list of data type names: codes are normalised, duplicates are collapsed by
     * toSet, and each remaining code is named through DataTypeNames before StringListUtil joins
     * them. For example, [32007, 32105, 32008] becomes {32105}, which yields a single name.
     */
    @JvmStatic
    fun describeDataTypes(context: Context, dataTypes: List<Number>): String {
        // 32007 is described as 32105 and 32008 is left out
        val supportedDataTypes = dataTypes.mapNotNull {
            when (it.toInt()) {
                32007 -> 32105
                32008 -> null
                else -> it.toInt()
            }
        }.toSet()

        return StringListUtil.getStringFromList(context, supportedDataTypes.toList().map {
            DataTypeNames.getDataTypeName(it, context)
        })
    }

    /**
     * Logs the message that something went wrong when re-authenticating.
     *
     * @param e Exception that caused the reauthentication to fail
     * @param orgID Organization id of the current org
     */
    @JvmStatic
    fun logReauthenticationFailure(context: Context?, e: Exception, orgID: String) {
        // A null context skips everything, including the job cancellation below.
        if (context == null) {
            return
        }

        // The scheduled job is cancelled before the preference check, so it is cancelled whether
        // or not logging is on.
        GoogleFitJobManager(context).cancelScheduledJob()

        // With logs on, the debug text includes the exception and is also written to the file.
        // With logs off, a generic message is shown through showMessage instead.
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_reauthentication_debug_message, e.toString())
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        } else {
            val message = context.getString(R.string.wp_google_fit_reauthentication_message)
            HealthSyncMessageUtil.showMessage(context, message, orgID)
        }
    }

    @JvmStatic
    fun logConnectionFailure(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }

        // Unlike reauthentication failure, a connection failure produces no output at all when
        // logs are off.
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(
                R.string.wp_health_data_connection_failed_debug_message, e.toString(), getDataSourceName(context)
            )
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }


    @JvmStatic
    fun logEpicFileDisconnected(context: Context, orgID: String) {
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_epic_file_disconnected_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logEpicFileFailed(context: Context, orgID: String) {
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_epic_file_failed_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logGoogleFitInitialFailure(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }

        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_initial_fail_debug_message, e.toString())
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    /**
     * The parameter order here is orgID before the exception, which differs from the other failure
     * loggers.
     */
    @JvmStatic
    fun logGoogleFitSignInFailure(context: Context?, orgID: String, e: Exception) {
        if (context == null) {
            return
        }

        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_sign_in_fail_debug_message, e.toString())
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        } else {
            // With logs off, the user still gets a short toast rather than nothing.
            Toast.makeText(context, R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun logSyncError(context: Context?, errorCode: Int, e: Exception, orgID: String) {
        if (context == null) {
            return
        }

        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // errorCode is resolved as a data type id, so the message names the data type whose
            // sync failed.
            val dataTypeName = DataTypeNames.getDataTypeName(errorCode, context)
            val message = context.getString(
                R.string.wp_health_data_sync_error_debug_message,
                dataTypeName, e.toString(), getDataSourceName(context)
            )
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logSyncInvalidData(context: Context, orgID: String) {
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_invalid_data_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logSyncPartialSuccess(context: Context, orgID: String) {
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_partial_success_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logSyncSuccessNoData(context: Context?, orgID: String) {
        if (context == null) {
            return
        }

        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_success_no_data_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    @JvmStatic
    fun logSyncSuccessWithData(context: Context, orgID: String) {
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_success_with_data_debug_message, getDataSourceName(context))
            HealthSyncMessageUtil.logMessage(context, message, orgID)
            appendLogToFile(context, message)
        }
    }

    /**
     * Displays the message that something went wrong with writing the Google Fit Access Token to storage.
     * Only displays if `sPrefKeyHealthDataSyncingLogs` is true.
     *
     * @param context Context of current activity
     */
    @JvmStatic
    fun logAccessTokenWriteFailure(context: Context) {
        // The toast text is fixed and is not sent to HealthSyncMessageUtil or written to the log
        // file.
        if (SharedPreferenceUtil.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            ToastUtil.showToast(context, "Failed to write Google Fit Access Token to Storage.", Toast.LENGTH_SHORT)
        }
    }

    @JvmStatic
    fun appendLogToFile(context: Context, message: String) {
        // The file is chosen at each write, so entries written before and after a connector switch
        // go to different files.
        val filename = if (FitConnectHelper.connector.isHealthConnectEnabled(context)) {
            "HealthConnectLogs.txt"
        } else {
            "GoogleFitLogs.txt"
        }

        val path = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        val file = File(path, filename)

        // mkdirs ensures the directory exists so the stream can create the file; its result is
        // ignored, including when the directory already exists.
        path.mkdirs()

        // The timestamp uses the device's default calendar and time zone.
        val calendar = Calendar.getInstance()
        val currentTimeString = DateUtil.formatDate(
            calendar.time,
            DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS,
            calendar.timeZone
        )
        // Append mode keeps earlier entries, and each call adds one line in the form "time :
        // message". The use block closes the writer even if a write throws, but any IOException
        // still reaches the caller.
        FileOutputStream(file, true).bufferedWriter().use {
            it.write("$currentTimeString : $message")
            it.newLine()
        }
    }

}
