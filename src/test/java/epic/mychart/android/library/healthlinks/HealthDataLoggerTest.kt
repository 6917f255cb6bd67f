/*
 * Robolectric tests of HealthDataLogger. Log lines are appended to GoogleFitLogs.txt in the
 * permanent external folder only while the health-data syncing logs preference is on, each one
 * ending in " : " and its message. describeDataTypes turns row types into one ordered English
 * list.
 */
package epic.mychart.android.library.healthlinks

import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.PreferencesUtil
import epic.mychart.android.library.utilities.SessionUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HealthDataLoggerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun writesToItsFileOnlyWithTheLogsPreferenceOn() {
        SessionUtil.endSession() // logged out, the source is named generically
        val file = File(FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context), "GoogleFitLogs.txt")

        HealthDataLogger.logSyncSuccessWithData(context, "ORG")
        // The preference is off by default, so the first call does not even create the file.
        assertFalse(file.exists())

        PreferencesUtil.putBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs, true)
        HealthDataLogger.logSyncSuccessWithData(context, "ORG")
        HealthDataLogger.logEpicFileFailed(context, "ORG")

        val lines = file.readLines()
        // Each call appends one line, so two calls give exactly two lines, in call order.
        assertEquals(2, lines.size)
        assertTrue(lines[0].endsWith(" : Health Data sync succeeded with new data."))
        assertTrue(lines[1].endsWith(" : Could not check the link of Health Data with your account."))
    }

    @Test
    fun describesDataTypesInOrderWithBloodPressureOnce() {
        // 32007 (systolic) stands for blood pressure, 32008 (diastolic) is left out, repeats once.
        assertEquals("Weight, Blood pressure, and Steps",
            HealthDataLogger.describeDataTypes(context, listOf(32002, 32007, 32008, 32001, 32002)))
    }
}
