/*
 * Exercises the component APIs that ComponentAPIProvider hands out, against a local OrgServer
 * whose base URL is also set as the phonebook URL through a system property. Logins run through
 * LoginHelper and are awaited. Tests then check what the session makes of them: access results per
 * feature, intents and their extras, and web-view arguments for billing and medications pages.
 * They also cover switching the shown patient, phonebook loading, and what forgetting an
 * organisation clears from the device. tearDown ends the session and stops the server, so each
 * test starts logged out.
 */
package epic.mychart.android.library;

import static com.brivitra.patientengagement.core.component.ComponentAPIKey.*;
import static org.junit.Assert.*;
import static com.brivitra.patientengagement.authentication.LoginStepActivityTest.await;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.*;
import android.os.*;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.*;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.*;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Proxy;
import java.util.*;

import epic.mychart.android.library.healthlinks.GoogleFitJobManager;
import epic.mychart.android.library.healthlinks.HealthDataSyncService;
import epic.mychart.android.library.healthsummary.HealthSummaryFragment;
import epic.mychart.android.library.medications.MedicationsFragment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.PreferencesUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import stubs.orgserver.OrgServer;

/** The reference component as callers reach it (the app registers it), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComponentFeaturesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
    /**
     * Looked up when the test instance is created, so both APIs must already be registered before
     * any test runs.
     */
    private final IMyChartRefComponentAPI ref = api(MyChartRef, IMyChartRefComponentAPI.class);
    private final IApplicationComponentAPI app = api(Application, IApplicationComponentAPI.class);
    private OrgServer server;

    @Before
    public void setUp() throws Exception {
        // Organisations come from a JSON file addressed relative to the working directory; the
        // phonebook.url property points phonebook loads at this server.
        server = new OrgServer(0, "../stubs/data/orgs.json");
        System.setProperty("phonebook.url", server.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        SessionUtil.endSession();
        server.stop();
        System.clearProperty("phonebook.url");
    }

    private static <T extends IComponentAPI> T api(ComponentAPIKey key, Class<T> type) {
        return ComponentAPIProvider.getInstance().getComponentAPI(key, type);
    }

    /** A stand-in organisation's phonebook entry with the given features. */
    private WebServer entry(String orgId, String... features) {
        // Gson accepts this lenient JSON with single quotes and unquoted keys. %1$s reuses orgId,
        // so org 1001 gets url base + org/1001/, and features is the varargs array written as a
        // JSON array.
        return new Gson().fromJson(String.format("{orgId:'%s',url:'%sorg/%1$s/',pushNotifications:true,features:%s}",
                orgId, server.getBaseUrl(), new Gson().toJson(features)), WebServer.class);
    }

    private WebServer full() {
        return entry("1001", "HOME_PAGE", "MARK_HMTOPIC_COMPLETE", "WEB_SESSION");
    }

    private void logIn(WebServer entry, String username, String password) throws InterruptedException {
        LoginHelper.performUsernamePasswordLogin(new OrganizationLogin(entry), username, password, false);
        // Login finishes asynchronously, so this waits until LoginHelper no longer reports one in
        // progress before checking the display name.
        await(() -> !LoginHelper.alreadyLoggingIn());
        assertEquals(username, ref.getUserDisplayName(context));
    }

    /** Health reminders, test results, appointments, basic, billing, estimates, video: Allowed, Not
     * authenticated, missing Security / server Update, unknown Error. */
    private String access() {
        // The cast reaches access methods outside the interface. Each result's ordinal indexes the
        // letter string, so the nth enum constant gives the nth letter, and seven checks give
        // seven letters.
        var mcr = (MyChartRefComponentAPI) ref;
        var p = app.getPatientContext();
        var letters = new StringBuilder();
        for (var result : new ComponentAccessResult[]{mcr.checkAccess(p), mcr.getTestResultAccess(p, null),
                mcr.checkAppointmentAccess(p), mcr.checkBasicAccess(p), mcr.getBillingAccess(p), mcr.checkBillingAccess(p),
                mcr.checkVideoVisitAccess(p)}) {
            letters.append("ANSUE".charAt(result.ordinal()));
        }
        return letters.toString();
    }

    @Test
    public void accessChecksAllowOrRefuseOnTheBranchTheSessionDecides() throws Exception {
        // Logged out, six checks give the second letter and the video check the last.
        assertEquals("NNNNNNE", access());
        logIn(full(), "alice", "Alice-pass1");
        assertEquals("AAAAAAA", access());
        // Same user on an organisation with no features: health reminders and estimates turn to
        // the fourth letter, and the rest stay allowed.
        logIn(entry("1001"), "alice", "Alice-pass1");
        assertEquals("UAAAAUA", access());
        // A second user on the full organisation is refused health reminders, billing and
        // estimates with the third letter and video with the second.
        logIn(full(), "bob", "Bob-pass1");
        assertEquals("SAAASSN", access());
        // On organisation 1004 only basic access stays allowed; estimates give the fourth letter
        // and video the second.
        logIn(entry("1004"), "lena", "Lena-pass1");
        assertEquals("SSSASUN", access());
        // Dxr-linked results need no LABDETAILS.
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api(TestResultDetail, ITestResultDetailComponentAPI.class)
                .getTestResultAccess(app.getPatientContext(), new PEOrganizationInfo(1)));
    }

    /** Every value a bundle carries, nested bundles and arrays flattened. */
    private static List<Object> carried(Bundle bundle) {
        // Recursive flattening: nested bundles add their own values, Object arrays are spread
        // element by element, enums become their toString, and a null bundle adds nothing. That
        // lets contains() match any carried value.
        var values = new ArrayList<Object>();
        for (String key : bundle == null ? Set.<String>of() : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                values.addAll(carried((Bundle) value));
            } else {
                values.addAll(Arrays.asList(value instanceof Object[] ? (Object[]) value : new Object[]{value instanceof Enum ? value.toString() : value}));
            }
        }
        return values;
    }

    @Test
    public void featureIntentsTargetTheirScreensWithWhatTheyCarry() throws Exception {
        logIn(full(), "alice", "Alice-pass1");
        var patient = app.getPatientContext();
        var user = app.getUserContext();
        // The proxy answers every IMessageProvider call with the same name string, so whichever
        // getter createMessagesIntent reads, that name lands in the extras.
        var doctor = (IMessagingComponentAPI.IMessageProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IMessagingComponentAPI.IMessageProvider.class}, (p, m, a) -> "Dr Lee");
        var links = epic.mychart.android.library.general.DeepLinkManager.instance;
        // Setting and then taking the pending deep link yields the link object that
        // createDeepLinkIntent must carry.
        links.setPendingDeepLink("patientportal://messages", null);
        var link = links.takePendingDeepLink();
        var appointments = api(Appointment, IAppointmentComponentAPI.class);
        var testResult = api(TestResultDetail, ITestResultDetailComponentAPI.class)
                .createTestResultIntent(patient, null, context, "ORD-1", "Lipid panel", null, "tab", "Results", false);
        // Each row holds an intent, the simple class name its component must end with, and a value
        // that must appear among its flattened extras, or null to check the class only.
        Object[][] cases = {
                {testResult, "TestResultDetailActivity", "ORD-1"},
                {api(QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class).createQuestionnairesIntent(patient, context,
                        "Q-1", "PHQ-9", "Hi"), "PatientAssignedQuestionnaireWebViewActivity", "PHQ-9"},
                {appointments.buildAppointmentIntent(patient, context, "appt/7", "1001"), "ComponentActivity", "appt/7"},
                {api(NativeMessages, INativeMessagesComponentAPI.class).createMessagesIntent(patient, context, doctor), "ComposeActivity", "Dr Lee"},
                {ref.createShareIntent(patient, context, "HM", "SER-1", "T1", "CAT"), "HealthAdvisoryMarkCompleteActivity", "SER-1"},
                {appointments.buildAppointmentIntent(patient, context, "Dr Lee"), "WPAPIActivity", "patientportal://ondemandvideovisit?name=Dr%20Lee"},
                {api(HappyTogether, IH2GManageMyAccountComponentAPI.class).buildCommunityUpdateIntent(patient, context, null),
                        "ComponentActivity", context.getString(R.string.wp_community_update_title)},
                {ref.createSettingsIntent(context), "PasscodeSettingActivity", null},
                {ref.createProfileIntent(context, user), "ComponentActivity", user},
                {ref.createLoginIntent(context), "PreferencesFragmentActivity", null},
                {ref.createDeepLinkIntent(context, link), "LoginActivity", link},
                {ref.getOrgSelectionIntent(context), "OrgSelectionActivity", null},
                {host.getPasswordChangeExpireActivity(context), "PasswordChangeActivity", "PasswordExpiryRef"},
        };
        for (Object[] c : cases) {
            Intent intent = (Intent) c[0];
            // Matching a dot plus the simple name ignores the package, and the simple name doubles
            // as the failure message.
            assertTrue(c[1] + "", intent.getComponent().getClassName().endsWith("." + c[1])
                    && (c[2] == null || carried(intent.getExtras()).contains(c[2])));
        }
        // Launching the screen from its own intent shows the extras are read back: the title
        // argument becomes the title, and the text is name over order id.
        var screen = Robolectric.buildActivity(TestResultDetailActivity.class, testResult).setup().get();
        assertEquals("Results", screen.getTitle().toString());
        assertEquals("Lipid panel\nORD-1", ((TextView) screen.findViewById(R.id.wp_screen_text)).getText().toString());
    }

    /** Page, title and manager of web view arguments. */
    private static String page(Bundle args) {
        // A missing manager class prints as -, so a fragment built without one reads as base +
        // org/1001/patientestimates Estimates -.
        Object manager = args.getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS");
        return ((MyChartWebArgs) args.getParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS")).getUrl() + " "
                + args.getString("MyChartWebViewFragment.KEY_TITLE") + " " + (manager == null ? "-" : ((Class<?>) manager).getSimpleName());
    }

    @Test
    public void billingEstimatesAndMedicationsShowTheOrganisationsPages() throws Exception {
        var billing = api(Billing, IBillingComponentAPI.class);
        var medications = api(MedicationsBridging, IMedicationsBridgingComponentAPI.class);
        // Before login both calls return null rather than arguments.
        assertNull(billing.createBillingFragment(context));
        assertNull(billing.buildPaymentArgs(context, "pay", null));
        logIn(full(), "alice", "Alice-pass1");
        var at = server.getBaseUrl() + "org/1001/";
        assertEquals(at + "patientestimates Estimates -", page(billing.createBillingFragment(context).getArguments()));
        // The same pay path gets different results: billing args use the Estimates title with
        // MyChartWebViewFragmentManager, and payment args use the Billing title with
        // BillingWebViewFragmentManager.
        assertEquals(at + "pay Estimates MyChartWebViewFragmentManager", page(billing.buildBillingArgs(context, "pay", app.getPatientContext(), null)));
        assertEquals(at + "pay Billing BillingWebViewFragmentManager", page(billing.buildPaymentArgs(context, "pay", null)));
        assertEquals(at + "accounts Billing BillingWebViewFragmentManager", page(billing.createBillingHelpFragment(context).getArguments()));

        assertFalse(medications.isBridgingEnabled());
        assertTrue(medications.createBridgingFragment() instanceof MedicationsFragment);
        // A login answer that switches on bridging and web medications.
        host.onInitialLoginCompleted(context, new Gson().fromJson("{accountId:'A1001',patient:true,featureInformation:{enabledFeatures:"
                + "['MEDICATIONSBRIDGING','WEBMEDICATIONS']}}", AuthenticateResponse.class), full(), IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD);
        // The login answer turned bridging on. The bridging fragment is now a web page whose title
        // argument is absent, hence null in the string.
        assertTrue(medications.isBridgingEnabled());
        assertEquals(at + "medslist null MedicationsWebViewFragmentManager", page(medications.createBridgingFragment().getArguments()));

        assertTrue(api(HealthSummaryBridging, IHealthSummaryBridgingComponentAPI.class).createHealthSummaryFragment(context) instanceof HealthSummaryFragment);
    }

    private String shown() {
        return ((IPEPatient) app.getPatientContext().getPatient()).getWPRID();
    }

    @Test
    public void switchingTheShownPatientFollowsTheProxyAccesses() throws Exception {
        // With no session, selecting by account id fails.
        assertFalse(MyChartRefComponentAPI.selectPatientAccount(context, "A1003", null));
        logIn(full(), "bob", "Bob-pass1");
        // The user's own access first, then the proxy's.
        var lily = SessionUtil.getPatientAccessList().get(1);
        app.switchPerson(context, lily);
        assertEquals("A1003", shown());
        // The user (no patient) stands for the own record.
        app.switchPerson(context, app.getUserContext().getUser());
        assertEquals("A1002", shown());
        // Selection also works by encrypted identifier with a null account id.
        assertTrue(MyChartRefComponentAPI.selectPatientAccount(context, null, lily.getEncryptedIdentifier()));
        assertEquals("A1003", shown());
        assertEquals(1, SessionUtil.getCurrentPatientIndex()); // its list position
        // An unknown account id is refused and leaves the shown patient unchanged.
        assertFalse(MyChartRefComponentAPI.selectPatientAccount(context, "A9999", null));
        assertEquals("A1003", shown());
        assertTrue(MyChartRefComponentAPI.selectPatientAccount(context, "A1002", null));
        assertEquals("A1002", shown());
        assertEquals(-1, SessionUtil.getCurrentPatientIndex()); // the own record, not entry 0
    }

    private List<IPhonebookEntry> phonebook() throws InterruptedException {
        var loaded = new ArrayList<LoadPhonebookEntriesResponse>();
        // The response arrives through a callback; the list collects it, and a null response from
        // a failed load is returned as null.
        host.loadPhonebookEntries(context, loaded::add);
        await(() -> !loaded.isEmpty());
        return loaded.get(0) == null ? null : loaded.get(0).getPhonebookEntries();
    }

    @Test
    public void phonebookComesFromTheServerWithTheCustomServerOrFailsAsNull() throws Exception {
        // Reflection clears PhonebookManager's static cache, so this test sees the load from empty
        // whatever earlier tests loaded.
        var loadedPhonebook = PhonebookManager.class.getDeclaredField("sLoadedPhonebook");
        loadedPhonebook.setAccessible(true);
        loadedPhonebook.set(null, null); // as at start, before any load
        // Before any load the organisation list is empty rather than null; after the load it holds
        // the four server organisations.
        assertEquals(List.of(), ref.getOrganizations());
        assertEquals("[1001, 1002, 1003, 1004]", phonebook().stream().map(IPhonebookEntry::getOrgId).toList().toString());
        assertEquals(4, ref.getOrganizations().size());
        PreferencesUtil.putBoolean("Preference_Custom_Server_Enabled", true);
        PreferencesUtil.putString("Preference_Custom_Server_Url", "http://localhost:9/");
        // With the custom server enabled, its URL is appended as a fifth entry after the four from
        // the server.
        assertEquals("http://localhost:9/", phonebook().get(4).getUrl());
        var config = new ArrayList<Object>();
        ref.fetchConfig(context, config::add);
        await(() -> config.size() == 1);
        // fetchConfig hands back the same five entries.
        assertEquals(5, ((List<?>) config.get(0)).size());

        // With the phonebook URL pointing elsewhere the load fails, and both loaders then report
        // null.
        System.setProperty("phonebook.url", "http://localhost:1/");
        assertNull(phonebook());
        ref.fetchConfig(context, config::add);
        await(() -> config.size() == 2);
        assertNull(config.get(1));
    }

    /**
     * Switches the current org, then reads the username stored for account A1001 and the setting
     * resolved for key k. A kept org reads as username/set, and a forgotten one as null/k.
     */
    private String data(String orgId) {
        ref.setOrgId(orgId);
        return host.getDeviceTokenLoginUsername("A1001") + "/" + ref.resolveLink("k", false);
    }

    /**
     * Stores the same credentials and setting once per org, switching the current org before each
     * store.
     */
    private void keep(String... orgIds) {
        for (String orgId : orgIds) {
            ref.setOrgId(orgId);
            ref.storeCredentials("A1001", "alice", false);
            ref.saveSetting("k", "set");
        }
    }

    @Test
    public void forgettingAnOrganisationClearsWhatTheDeviceKeptForIt() throws Exception {
        var auth = api(Authentication, IAuthenticationComponentAPI.class);
        var covid = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
        var created = new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
            public void onError(String message) { fail(message); }
            public void onSuccess() { }
        };
        var orgs = phonebook();
        logIn(full(), "alice", "Alice-pass1");
        // A caret-separated list in which 11001 contains 1001 as a substring.
        PreferencesUtil.putString("Preference_Webservers", "1002^11001^1001^1004^");
        keep("1001", "1002", "1004");
        auth.createRestrictedAccessToken(context, app.getUserContext(), covid, "1001", created);
        var job = new PersistableBundle();
        job.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "1001");
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(993314966,
                new ComponentName(context, HealthDataSyncService.class)).setPeriodic(1800000).setExtras(job).build());
        var sync = new GoogleFitJobManager(context);

        // Favourited twice: data, settings and sync job stay; token and list entry go.
        auth.setFavoritedOrgs(List.of(orgs.get(0), orgs.get(0)));
        ref.showMessage(context, "1001");
        assertEquals("alice/set", data("1001"));
        assertTrue(sync.isScheduled());
        assertFalse(auth.hasRestrictedAccessToken(covid, "1001"));
        // Only the exact 1001 entry is removed; 11001 and the other entries keep their order.
        assertEquals("1002^11001^1004^", PreferencesUtil.getString("Preference_Webservers", null));

        auth.setFavoritedOrgs(List.of(orgs.get(0)));
        auth.createRestrictedAccessToken(context, app.getUserContext(), covid, "1002", created);
        ref.showMessage(context, "1001");
        // Listed only once as a favourite, 1001 now loses its stored username and setting, and its
        // sync job is cancelled as well.
        assertEquals("null/k", data("1001"));
        assertFalse(sync.isScheduled());
        assertTrue(auth.hasRestrictedAccessToken(covid, "1002"));
        // 1002 is not a favourite, so showing the message for it drops its token and its list
        // entry.
        ref.showMessage(context, "1002");
        assertFalse(auth.hasRestrictedAccessToken(covid, "1002"));
        assertEquals("11001^1004^", PreferencesUtil.getString("Preference_Webservers", null));

        // Favourites lose settings only; showAlert forgets one org or, blank, all.
        auth.setFavoritedOrgs(List.of(orgs.get(3)));
        ref.promptBiometrics(context);
        // With only 1004 favoured, promptBiometrics keeps 1004's username but resets its setting
        // to the key.
        assertEquals("alice/k", data("1004"));
        keep("1001", "1004");
        host.clearOrgSettings(context, "1001");
        // clearOrgSettings resets the setting of 1001 and keeps its stored username.
        assertEquals("alice/k", data("1001"));
        ref.showAlert(context, "1004");
        assertEquals("null/k", data("1004"));
        assertEquals("alice/k", data("1001"));
        // A single space counts as blank, so 1001 is forgotten too.
        ref.showAlert(context, " ");
        assertEquals("null/k", data("1001"));
    }
}
