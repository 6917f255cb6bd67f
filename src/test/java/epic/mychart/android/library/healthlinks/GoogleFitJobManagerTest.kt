/*
 * Robolectric tests of GoogleFitJobManager that check the single periodic job it keeps in the
 * platform JobScheduler and the extras stored on that job: org id, account id (wprid), server URL,
 * link id, external source, and the enabled and disabled row-type arrays. Each test starts logged
 * in as org ORG-1, account 7, with the shared ExternalAccountInfo singleton reset. It then
 * schedules a job through the schedule helper, calls one manager method, and reads back the one
 * pending job's extras. Preferences, the session, LinkRowTypeStorage and the singleton are shared
 * process state, so setUp and tearDown put the session and singleton back for each test. The last
 * test runs an OrgServer on loopback so the manager's unlink request reaches a real HTTP endpoint.
 */
package epic.mychart.android.library.healthlinks

import android.accounts.Account
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Looper
import android.os.PersistableBundle
import androidx.fragment.app.Fragment
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.gson.Gson
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource.GOOGLE_FIT
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource.HEALTH_CONNECT
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils
import epic.mychart.android.library.utilities.DeviceUtils
import epic.mychart.android.library.utilities.PreferencesUtil
import epic.mychart.android.library.utilities.SessionUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.orgserver.OrgServer

@RunWith(RobolectricTestRunner::class)
class GoogleFitJobManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val manager = GoogleFitJobManager(context)
    /**
     * Each extras key is this prefix plus a field name, for example p + "orgid". The helpers write
     * and read extras with exactly these strings.
     */
    private val p = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#"
    /**
     * This is one instance shared by every test, so setUp clears its row types, source and linked
     * devices rather than relying on a fresh object.
     */
    private val account = ExternalAccountInfo.getInstance()

    @Before
    fun setUp() {
        // The defaults of schedule (org ORG-1, account 7) match this login, so unless a test
        // overrides them, the scheduled job belongs to the current user.
        loginAs("ORG-1", "7")
        account.linkedRowTypes = intArrayOf()
        account.externalSource = FlowsheetReadingExternalSource.UNKNOWN
        account.linkedDevices.clear()
    }

    @After
    fun tearDown() = SessionUtil.endSession()

    /**
     * Gson fills only accountId and patient from this JSON, and every other field of the response
     * keeps its default. The WebServer gives the session its org id and URL.
     */
    private fun loginAs(org: String, wpr: String, url: String = "http://localhost/") = SessionUtil.onInitialLoginCompleted(context,
        Gson().fromJson("{\"accountId\":\"$wpr\",\"patient\":true}", AuthenticateResponse::class.java),
        WebServer(org, "Org", url), AuthType.PASSWORD)

    /**
     * Puts every extra the manager reads into the bundle. The server URL is localhost:1, unlike
     * the login's URL, so a rewrite by updateServerUrl can be told apart.
     */
    private fun schedule(org: String = "ORG-1", wpr: String = "7", source: FlowsheetReadingExternalSource = GOOGLE_FIT,
                         enabled: IntArray = intArrayOf(), disabled: IntArray = intArrayOf()) =
        manager.scheduleJob(PersistableBundle().apply {
            putString(p + "orgid", org); putString(p + "wprid", wpr); putString(p + "serverurl", "http://localhost:1/")
            // The source is stored as its int value, not its name.
            putString(p + "linkedid", "L1"); putInt(p + "externalsource", source.value)
            putIntArray(p + "enabledrows", enabled); putIntArray(p + "disabledrows", disabled)
        })

    /** The extras of the one pending job (fails when there is not exactly one). */
    private fun extras() = context.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single().extras

    /**
     * assertArrayEquals compares in order, so these checks also fix the order in which the manager
     * appends rows.
     */
    private fun assertRows(enabled: IntArray, disabled: IntArray) {
        assertArrayEquals(enabled, extras().getIntArray(p + "enabledrows"))
        assertArrayEquals(disabled, extras().getIntArray(p + "disabledrows"))
    }

    @Test
    fun schedulingReplacesTheOnePendingJob() {
        schedule(wpr = "7")
        schedule(wpr = "8")
        // The second scheduleJob replaces the first, so single() finds one job and it carries the
        // later account id 8.
        assertEquals("8", extras().getString(p + "wprid"))
        val job = context.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.networkType)
        // The job waits for an unmetered network, survives a reboot and repeats, and isScheduled
        // reports it.
        assertTrue(job.isPersisted && job.isPeriodic && manager.isScheduled)
    }

    @Test
    fun updateServerUrlRewritesOnlyTheJobOfExactlyThatOrg() {
        schedule()
        GoogleFitJobManager.updateServerUrl(context, "ORG-2", "http://localhost:2/")
        // ORG-2 is not this job's org, so the URL is left unchanged.
        assertEquals("http://localhost:1/", extras().getString(p + "serverurl"))
        GoogleFitJobManager.updateServerUrl(context, "ORG-1", "http://localhost:2/")
        assertEquals("http://localhost:2/", extras().getString(p + "serverurl"))
        // Only the URL changes; the link id and other extras are carried over into the rewritten
        // job.
        assertEquals("L1", extras().getString(p + "linkedid"))
    }

    @Test
    fun linkedToCurrentOrgAndToSource() {
        schedule(org = "ORG-2", enabled = intArrayOf(32001)) // the org match ignores the part after the dash
        // So a job for ORG-2 also counts for ORG-1 and for plain ORG, while ORGX differs before
        // any dash and does not match.
        assertTrue(manager.hasJobForOrg("ORG-1") && manager.hasJobForOrg("ORG"))
        assertFalse(manager.hasJobForOrg("ORGX"))
        val key = TrackMyHealthUtils.getLinkedAccountKey(GOOGLE_FIT)
        // The stored value ORG-17 is the current org id ORG-1 followed by account id 7.
        PreferencesUtil.putString(key, "ORG-17")
        assertTrue(manager.isLinkedToCurrentOrg)
        assertEquals("L1", manager.linkedId)
        assertArrayEquals(intArrayOf(32001), manager.enabledRows)
        // An empty disabled array in the extras comes back as null, not as an empty array.
        assertNull(manager.disabledRows)
        // While the job is the current user's, this stored value alone does not make the link
        // true.
        assertFalse(manager.isLinkedToSource(GOOGLE_FIT))

        // Another user of the same org: the job is not theirs, the stored account decides.
        loginAs("ORG-1", "8")
        assertFalse(manager.isLinkedToCurrentOrg)
        // A user who does not own the job sees an empty link id and no enabled rows, even though a
        // job exists.
        assertEquals("", manager.linkedId)
        assertNull(manager.enabledRows)
        assertFalse(manager.isLinkedToSource(GOOGLE_FIT))
        PreferencesUtil.putString(key, "ORG-18")
        // ORG-18 is the org id ORG-1 followed by the new account id 8, and with the job not this
        // user's, that value makes the link true.
        assertTrue(manager.isLinkedToSource(GOOGLE_FIT))
    }

    @Test
    fun enableNewGoogleFitRowsRecordsEachRowOnce() {
        // GoogleSignIn's in-memory sign-in store (play-services-auth 21.4.0, obfuscated name), which its sign-in flow fills.
        val signIn = zbn.zba(context)
        // The same call runs again in finally, so the test starts and ends with this store in the
        // same state, whatever an assertion does.
        signIn.zbb()
        try {
            schedule(enabled = intArrayOf(32001))
            // Without a Google sign-in, nothing is returned and the job's rows stay as scheduled.
            assertEquals(emptyList<Int>(), manager.enableNewGoogleFitRows(context, arrayListOf(32002)))
            assertRows(intArrayOf(32001), intArrayOf()) // nobody signed in to Google

            signIn.zbc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.fromAccountAndScopes(
                Account("a@example.com", "com.google"), GoogleFitScope.BLOOD_PRESSURE.scope))
            // 32007 has its permission, 32002 (weight) not, 99999 has no scope.
            assertEquals(listOf(32002), manager.enableNewGoogleFitRows(context, arrayListOf(32001, 32007, 32002, 99999)))
            // 32001 was already enabled and is not added twice. 32007 is appended to enabled,
            // 32002 goes to disabled and is the one returned, and 99999 lands in neither.
            assertRows(intArrayOf(32001, 32007), intArrayOf(32002))
            // Rows already recorded in either array are skipped, so a repeat returns nothing and
            // leaves both arrays as they were.
            assertEquals(emptyList<Int>(), manager.enableNewGoogleFitRows(context, arrayListOf(32007, 32002)))
            assertRows(intArrayOf(32001, 32007), intArrayOf(32002))
        } finally {
            signIn.zbb()
        }
    }

    @Test
    fun syncHealthConnectPermissionsRecordsEachRowOnce() {
        // 99999 is in the linked rows to check that a row type with no Health Connect permission
        // is ignored.
        account.linkedRowTypes = intArrayOf(32001, 32002, 99999, 32003)
        schedule(disabled = intArrayOf(32003))
        manager.healthConnectPermissionCallback.onActivityResult(setOf(
            HealthPermission.getReadPermission(StepsRecord::class), HealthPermission.getReadPermission(HeartRateRecord::class)))
        // Steps was granted, so 32001 is enabled. 32002 was not granted, so it is appended after
        // the already disabled 32003. 99999 appears in neither array.
        assertRows(intArrayOf(32001), intArrayOf(32003, 32002))
        manager.syncHealthConnectPermissions(setOf(HealthPermission.getReadPermission(HeartRateRecord::class)))
        // A later sync with fewer grants moves no row that is already recorded; 32001 stays
        // enabled although steps is no longer granted.
        assertRows(intArrayOf(32001), intArrayOf(32003, 32002))
    }

    @Test
    fun showNewRowsPromptPrunesRowsNoLongerLinked() {
        account.linkedRowTypes = intArrayOf(32001, 32002)
        schedule(wpr = "8", enabled = intArrayOf(32003))
        manager.showNewRowsPrompt(Fragment(), null)
        // The job belongs to account 8 while account 7 is logged in, so its rows are not pruned.
        assertRows(intArrayOf(32003), intArrayOf()) // another user's job stays as it is

        schedule(enabled = intArrayOf(32001, 32003), disabled = intArrayOf(32004, 32002))
        manager.showNewRowsPrompt(Fragment(), null)
        // Only rows still in linkedRowTypes (32001, 32002) survive; 32003 and 32004 are dropped
        // from their arrays.
        assertRows(intArrayOf(32001), intArrayOf(32002))
    }

    @Test
    fun cancelScheduledJobForgetsTheDeviceLinkAndHealthConnectTokensOnly() {
        // Writing this preference sets what DeviceUtils.getDeviceLinkedId returns, so the test can
        // see it being forgotten.
        PreferencesUtil.putString("Preference_DeviceLinkedId", "L1")
        schedule(source = GOOGLE_FIT)
        LinkRowTypeStorage.saveChangesToken("L1", 32001, "t")
        manager.cancelScheduledJob()
        assertFalse(manager.isScheduled)
        assertNotEquals("L1", DeviceUtils.getDeviceLinkedId())
        // For a Google Fit job, the change tokens of link L1 survive the cancel.
        assertEquals(mapOf(32001 to "t"), LinkRowTypeStorage.getChangesTokens("L1", intArrayOf(32001)))

        // The device link id was already forgotten above, so the tokens cleared next are found
        // through the job's own link id L1.
        schedule(source = HEALTH_CONNECT)
        manager.cancelScheduledJob()
        assertFalse(manager.isScheduled)
        assertTrue(LinkRowTypeStorage.getChangesTokens("L1", intArrayOf(32001)).isEmpty())
    }

    @Test
    fun removeLinkedDeviceDropsTheDeviceThenTheJob() {
        val devices = account.linkedDevices
        devices += listOf(LinkedDevice("other"), LinkedDevice(DeviceUtils.getDeviceLinkedId()))
        schedule()
        // The first call drops only the entry whose id equals this device's link id, and it keeps
        // the job.
        manager.removeLinkedDevice()
        assertEquals(listOf("other"), devices.map { it.linkedId })
        assertTrue(manager.isScheduled)
        manager.removeLinkedDevice() // no longer listed: the current org's job goes
        assertFalse(manager.isScheduled)
    }

    @Test
    fun removeLinkedDeviceUnlinksOnTheServerWhenTheJobIsNotThisUsers() {
        // Port 0 takes a free port, and the data file path is relative to the test's working
        // directory.
        val server = OrgServer(0, "../stubs/data/orgs.json")
        try {
            loginAs("1001", "A1001", server.baseUrl + "org/1001/")
            PreferencesUtil.putString("Preference_DeviceLinkedId", "link-alice-fit")
            // The server removes a link only when both its link id and its external source match,
            // so the source has to be set for the unlink to succeed.
            account.externalSource = GOOGLE_FIT
            account.linkedDevices += LinkedDevice("link-alice-fit")
            // The job belongs to org 1002, not to the logged-in user, so the device entry is
            // dropped locally while the job stays and the unlink goes to the server.
            schedule(org = "1002")
            manager.removeLinkedDevice()
            assertTrue(account.linkedDevices.isEmpty() && manager.isScheduled)
            // The unlink reaches the server asynchronously. This loop idles the paused main looper
            // and waits in 20 ms steps, up to 5 seconds, until the server's list is empty; if time
            // runs out, the assertion below shows what is left.
            val until = System.currentTimeMillis() + 5000
            while (server.getLinkedDeviceIds("1001", "A1001").isNotEmpty() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(emptyList<String>(), server.getLinkedDeviceIds("1001", "A1001"))
        } finally {
            server.stop()
        }
    }
}
