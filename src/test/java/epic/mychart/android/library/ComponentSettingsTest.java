/*
 * Robolectric tests that drive the reference component's API (mcr), the application API (app) and
 * the authentication host against an OrgServer loaded from orgs.json. Before each test, setUp ends
 * any session, starts the server, points the phonebook.url system property at it and waits for the
 * phonebook load to report, so entry() can find organizations by id. Callbacks and proxy listeners
 * append to the shared told list, and next() blocks until it has an entry and removes the oldest,
 * so assertions read events in arrival order. logIn performs a password login and hands the
 * response to the host, brand swaps the resources MyChartManager sees for those of a branded
 * build, and the remaining helpers drive activities and the main looper.
 */
package epic.mychart.android.library;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static com.brivitra.patientengagement.core.component.ComponentAPIKey.*;
import static com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.SecondaryLoginMethod.*;
import static epic.mychart.android.library.utilities.LoginPreferencesUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.webkit.WebView;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.LoginStepActivityTest;
import com.brivitra.patientengagement.authentication.login.models.*;
import com.brivitra.patientengagement.authentication.login.utilities.*;
import com.brivitra.patientengagement.core.component.*;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.*;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.*;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.prelogin.*;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.*;
import stubs.orgserver.OrgServer;

/** The reference component's settings and facts as callers reach it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComponentSettingsTest {
    /**
     * GV is the base URL the account pages are expected under. LOGIN is the short class name
     * getShortClassName gives for the login activity, relative to the app package.
     */
    private static final String GV = "https://greenvalley.example/", LOGIN = ".prelogin.LoginActivity";
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Both APIs are looked up by key from the ComponentAPIProvider singleton whenever a test
     * instance is built.
     */
    private final IMyChartRefComponentAPI mcr = ComponentAPIProvider.getInstance().getComponentAPI(MyChartRef, IMyChartRefComponentAPI.class);
    private final IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(Application, IApplicationComponentAPI.class);
    private final IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
    /**
     * Mode 0 is MODE_PRIVATE. The tests write flags such as the EULA acceptance and the locale
     * override straight into this file and expect the APIs to read them back from it.
     */
    private final SharedPreferences sys = ctx.getSharedPreferences("_sys", 0);
    /**
     * Shared event queue: phonebook responses, login responses or errors, callback values and the
     * method names recorded by told(Class) all land here in arrival order.
     */
    private final List<Object> told = new ArrayList<>();
    private OrgServer server;

    @Before
    public void setUp() throws Exception {
        // Ending any session first keeps a login from an earlier test from leaking in, which
        // checks such as isPrintingAllowed being false before login depend on.
        SessionUtil.endSession();
        server = new OrgServer(0, "../stubs/data/orgs.json");
        // The property has to be set before the phonebook load on the next line, so that the load
        // reaches this server.
        System.setProperty("phonebook.url", server.getBaseUrl());
        host.loadPhonebookEntries(ctx, told::add);
        // Takes the phonebook response off told. Without this, a test's first next() would return
        // it instead of the event the test expects, and downloads would not see an empty list.
        next();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server and clearing the property keeps one test's server from answering the
        // next test's phonebook load.
        server.stop();
        System.clearProperty("phonebook.url");
    }

    /** A listener recording its calls. */
    private <T> T told(Class<T> type) {
        // Each call to any method of the proxied interface appends that method's name to told and
        // returns null. The conditional only turns add's boolean into the null the handler
        // returns.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> told.add(m.getName()) ? null : null));
    }

    private Object next() throws InterruptedException {
        // Polls until something has been recorded, then removes the oldest entry. Events are
        // therefore consumed first in, first out.
        LoginStepActivityTest.await(() -> !told.isEmpty());
        return told.remove(0);
    }

    private static WebServer entry(String orgId) {
        // Searches the phonebook loaded in setUp. get() throws if no entry has that org id, so a
        // misspelled id fails the test at once.
        return PhonebookManager.getLoadedPhonebook().getWebServers().stream().filter(e -> e.getOrgId().equals(orgId)).findFirst().get();
    }

    /** Logs in (password "User-pass1") and starts the session as the login host does. */
    private AuthenticateResponse logIn(String orgId, String user) throws InterruptedException {
        var org = entry(orgId);
        // The password is derived from the user name: "alice" gives "Alice-pass1".
        var password = Character.toUpperCase(user.charAt(0)) + user.substring(1) + "-pass1";
        // On success the host's onInitialLoginCompleted runs before the response is recorded, so
        // the session is in place by the time next() returns. A failure records the error object
        // instead.
        LoginWebServiceAPI.getApi().performLogin(new LoginRequest(org, user, password, LoginRequest.AuthType.PASSWORD, false), r -> {
            host.onInitialLoginCompleted(ctx, r, org, LoginRequest.AuthType.PASSWORD);
            told.add(r);
        }, told::add).run();
        // If the login failed, the error is not an AuthenticateResponse and the cast throws, which
        // fails the calling test.
        return (AuthenticateResponse) next();
    }

    /** A branded build: its resources name its organization, app id and expiry date. */
    static void brand(String orgId, String expiry) {
        var ctx = RuntimeEnvironment.getApplication();
        var base = ctx.getResources();
        // These three resource ids are the only ones overridden. Every other id falls through to
        // the application's own strings.
        var values = Map.of(R.string.Branding_Application_Key, orgId, R.string.Branding_Expiration_Date, expiry, R.string.Branding_App_Id, "GV");
        Resources branded = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override public String getString(int id) { return values.getOrDefault(id, super.getString(id)); }
        };
        // Code that reads resources through MyChartManager.applicationContext from now on sees the
        // branded values. LoginChainTest also calls this to brand its app.
        MyChartManager.applicationContext = new ContextWrapper(ctx) {
            @Override public Resources getResources() { return branded; }
        };
    }

    private static PasscodeSettingActivity screen() {
        // setup() runs the activity through create, start and resume, so its views exist before it
        // is used.
        return Robolectric.buildActivity(PasscodeSettingActivity.class).setup().get();
    }

    private static void idle(int minutes) {
        // Advances the paused main looper's clock by the given minutes and runs each task due in
        // that span. The session time-out is driven this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static String started(ContextWrapper from) {
        // Runs posted work first so a startActivity queued on the main looper has happened.
        // getNextStartedActivity consumes the intent, and it returns null (so this throws) when
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** The page opened: its title and URL. */
    private static String page(Activity from) {
        // The web page activity is built from the intent the workflow just started, so its title
        // and URL come from that intent.
        var page = Robolectric.buildActivity(AccountManagementWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        return page.getTitle() + " " + shadowOf((WebView) page.findViewById(R.id.wp_screen_web)).getLastLoadedUrl();
    }

    @Test
    public void onboardingFlagsDecideRegistrationAndTermsDecline() throws Exception {
        logIn("1001", "alice");
        // Right after logging in, the EULA is not accepted and the user is not registered.
        assertFalse(host.isEULAAccepted(ctx) || mcr.isRegistered(ctx));
        // Without the EULA the other checks don't run or write flags.
        assertFalse(sys.getAll().toString().contains("Prompt"));
        // The flag is written directly into the preferences file the host reads.
        sys.edit().putBoolean("Preference_EULAAccepted_01", true).commit();
        assertTrue(host.isEULAAccepted(ctx));
        // With notifications turned off, resetOnboarding is expected to count the notifications
        // onboarding as viewed, while registration still needs location.
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(mcr.hasUserViewedNotificationsOnboarding());
        mcr.resetOnboarding();
        assertTrue(mcr.hasUserViewedNotificationsOnboarding());
        assertFalse(mcr.isRegistered(ctx));
        // Granted location counts and is kept.
        shadowOf(ctx).grantPermissions(ACCESS_COARSE_LOCATION);
        assertTrue(mcr.isRegistered(ctx));
        shadowOf(ctx).denyPermissions(ACCESS_COARSE_LOCATION);
        assertTrue(mcr.isRegistered(ctx));
        // Offline, terms neither load (with a warning) nor get accepted.
        server.stop();
        mcr.fetchOrgTermsConditions(true, told(IOnGetOrgTermsConditionsListener.class));
        assertEquals("onFailed", next());
        assertEquals(ctx.getString(R.string.wp_prelogin_offline_warning), ShadowToast.getTextOfLatestToast());
        mcr.acceptOrgTerms(told(IOnAcceptOrgTermsConditionsListener.class));
        assertEquals("onFailed", next());
        // Declining the terms is expected to end the session and open the login activity.
        host.declineTermsAndConditions();
        assertFalse(mcr.isUserLoggedIn());
        assertEquals(LOGIN, started(ctx));
    }

    @Test
    public void enablingDeviceLoginStoresWhatTheLoginReadsBack() throws Exception {
        logIn("1001", "alice");
        // Enabling biometrics stores a device-login token and the user name under alice's account
        // id A1001.
        mcr.enableBiometrics(told(IOnEnableBiometricsListener.class));
        assertEquals("onSucceeded", next());
        assertNotNull(host.getDeviceLoginToken("A1001"));
        assertEquals("alice", host.getDeviceTokenLoginUsername("A1001"));
        // The passcode is tied to the logged-in user: alice's right and wrong codes give OK and
        // WRONG, and bob, who has none, gets NOT_SET.
        mcr.saveSetting("Passcode", "2468");
        assertEquals(PASSCODE_LOGIN_OK, host.tryPasscodeLogin(ctx, "alice", "2468"));
        assertEquals(PASSCODE_LOGIN_WRONG, host.tryPasscodeLogin(ctx, "alice", "1357"));
        assertEquals(PASSCODE_LOGIN_NOT_SET, host.tryPasscodeLogin(ctx, "bob", "2468"));
        host.updateBiometricTokenAndSyncWithPasscodeToken("A1001");
        assertTrue(host.biometricTokenExists("A1001"));
        mcr.setPreferredLogin("BIOMETRIC");
        // The preferred login set just before is read back through resolveLink under the
        // "PreferredLogin" key.
        assertEquals("BIOMETRIC", mcr.resolveLink("PreferredLogin", false));
        // Biometric comes on top of passcode with a finger enrolled.
        assertEquals(List.of(PASSCODE), mcr.getLinkedAccounts(ctx));
        // BIOMETRIC is only listed once the device has the fingerprint feature, detected hardware
        // and at least one enrolled fingerprint. All three are set here.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        assertEquals(List.of(PASSCODE, BIOMETRIC), mcr.getLinkedAccounts(ctx));
        // One reset clears the device token, the biometric token and the passcode.
        host.resetDeviceLogin();
        assertFalse(host.getDeviceLoginToken("A1001") != null || host.biometricTokenExists("A1001"));
        assertEquals(PASSCODE_LOGIN_NOT_SET, host.tryPasscodeLogin(ctx, "alice", "2468"));
    }

    @Test
    public void loginDataAndSettingsAreKeptPerOrganization() throws Exception {
        logIn("1001", "alice");
        // alice's credentials are saved for A1001, so a later login at the same organization by a
        // different user reports a different saved username.
        mcr.storeCredentials("A1001", "alice", true);
        assertFalse(host.hasDifferentSavedUsername());
        logIn("1001", "bob");
        assertTrue(host.hasDifferentSavedUsername());
        logIn("1004", "lena");
        // With Lakeside (1004) current, A1001's saved name is not visible. After setOrgId("1001")
        // it is again, so saved login data is looked up by the current organization.
        assertFalse(host.getDeviceTokenLoginUsername("A1001") != null || host.hasDifferentSavedUsername());
        // The notification setting is set and cleared for the current organization, 1004.
        mcr.setNotificationEnabled("1004", true);
        assertTrue(mcr.isNotificationsEnabled());
        mcr.setNotificationEnabled("1004", false);
        assertFalse(mcr.isNotificationsEnabled());
        mcr.setOrgId("1001");
        assertEquals("alice", host.getDeviceTokenLoginUsername("A1001"));
    }

    private String canLaunch(Context from, WebServer org) {
        // The four answers are joined in a fixed order (sign-up, forgot username, forgot password,
        // reset password), so one string compare checks all four, for example "truetruetruetrue".
        return "" + mcr.canLaunchSignUpWorkflow(org) + host.canLaunchForgotUsernameWorkflow(from, org)
                + host.canLaunchForgotPasswordWorkflow(from, org) + host.canLaunchResetPasswordWorkflow(from, org);
    }

    @Test
    public void accountWorkflowsOpenTheOrganizationsPages() throws Exception {
        var login = screen();
        WebServer valley = entry("1001"), riverside = entry("1002");
        host.launchSignUpWorkflow(login, valley, null);
        assertEquals("Sign up " + GV + "signup", page(login));
        host.launchForgotUsernameWorkflow(login, valley, null);
        assertEquals("Forgot username " + GV + "forgot-username", page(login));
        host.launchForgotPasswordWorkflow(login, valley, null);
        assertEquals("Forgot password " + GV + "forgot-password", page(login));
        host.launchResetPasswordWorkflow(login, valley, null);
        // Reset password opens the same forgot-password URL as forgot password, under its own
        // title.
        assertEquals("Reset password " + GV + "forgot-password", page(login));
        assertEquals("truetruetruetrue", canLaunch(login, valley));
        // Riverside lists no account pages.
        assertEquals("falsefalsefalsefalse", canLaunch(login, riverside));
        // Neither launch starts anything for Riverside. The intents of the earlier launches were
        // already consumed by page(), so the null next intent comes from these two calls.
        host.launchForgotUsernameWorkflow(login, riverside, null);
        host.launchForgotPasswordWorkflow(login, riverside, null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void localesFollowTheOrgAndTheOverride() throws Exception {
        app.onPhonebookSelected(ctx, entry("1003")); // overloaded: its languages never load
        assertNull(app.getFallbackLocaleOrNull());
        assertEquals("Server locale settings not available", app.getStartupMessage(ctx, false));
        logIn("1001", "alice");
        // The custom strings load reports true through told once it is done.
        host.loadCustomStrings(told::add);
        assertEquals(true, next());
        // With a Spanish (Mexico) default, the current locale is expected to be the org's Spanish
        // (United States).
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("es-US", app.getCurrentLocale().getLocale().toLanguageTag());
        assertTrue(app.getStartupMessage(ctx, true).matches("Offline: .*Languages: English \\(United States\\), Spanish \\(United States\\)"));
        // The override is read on resume, and the default Locale is switched to match it.
        sys.edit().putString("Preference_Locale_Override", "fr-FR").commit();
        app.onAppResume(ctx);
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals(Locale.FRANCE, app.getCurrentLocale().getLocale());
        // Puts the default locale back so later tests do not run in French.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void appFactsAndExpiryFollowTheBuild() {
        assertEquals(List.of("MYCHART", "MYCHART ANDROID"), host.getApplicationIdentifiers());
        assertEquals("2", app.getBrandName());
        assertEquals("Patient Portal", app.getDisplayName(ctx) + app.getDisplayName(null));
        // parseDate accepts the yyyy-MM-dd form and gives local midnight of that day. The
        // day-first form gives null.
        assertEquals(new GregorianCalendar(2030, 0, 31).getTime(), mcr.parseDate("2030-01-31"));
        assertNull(mcr.parseDate("31/01/2030"));
        // Requesting a permission with a null third argument returns false.
        assertFalse(mcr.requestPermissions(ctx, new String[]{ACCESS_COARSE_LOCATION}, null));
        brand("", "2000-01-01"); // only a branded app expires
        assertFalse(app.isDebugMode());
        // With an expiry date far in the future, the branded app is not expired. Its org id is
        // added to the application identifiers, and the brand name comes from the App_Id resource,
        // "GV".
        brand("1001", "2999-12-31");
        assertFalse(app.isDebugMode() || host.isAppExpired());
        assertEquals(List.of("MYCHART", "MYCHART ANDROID", "1001"), host.getApplicationIdentifiers());
        assertEquals("GV", app.getBrandName());
    }

    @Test
    public void inactivityLogsOutUnlessActiveAndSessionsEnd() throws Exception {
        logIn("1001", "alice");
        // Starting a session here is expected to open the login activity.
        app.startSession(ctx, null, false, false);
        assertEquals(LOGIN, started(ctx));
        // refresh() restarts the inactivity timer: 14 minutes before it and 14 after still leave
        // the user logged in, while one more minute (15 since the refresh) logs out and opens the
        // login activity.
        idle(14);
        app.refresh();
        idle(14);
        assertTrue(mcr.isUserLoggedIn());
        idle(1);
        assertFalse(mcr.isUserLoggedIn());
        assertEquals(LOGIN, started(ctx));
        logIn("1001", "alice");
        // reset() and clearSession() stop the timer, so 20 idle minutes later the user is still
        // logged in. Only endSession logs out.
        app.reset();
        app.clearSession();
        idle(20);
        assertTrue(mcr.isUserLoggedIn());
        host.endSession(ctx);
        assertFalse(mcr.isUserLoggedIn());
        assertEquals(LOGIN, started(ctx));
    }

    @Test
    public void sessionFactsFollowTheUserAndOrganization() throws Exception {
        assertFalse(mcr.isPrintingAllowed() || host.usesDynamicPatientAccessList(ctx));
        logIn("1001", "alice");
        // Printing and the dynamic patient access list are on for alice at 1001.
        assertTrue(mcr.isPrintingAllowed() && host.usesDynamicPatientAccessList(ctx));
        // The "home" link resolves to the account id of the logged-in user.
        assertEquals("A1001", mcr.resolveLink("home", true));
        assertFalse(mcr.isFaceIdAvailable(ctx));
        // Face ID counts as available only once a restricted access token has been created for
        // this session.
        ComponentAPIProvider.getInstance().getComponentAPI(Authentication, IAuthenticationComponentAPI.class).createRestrictedAccessToken(ctx, app.getUserContext(),
                RestrictedAccessTokenType.PreloginCovidStatus, "1001", told(ICreateRestrictedAccessTokenListener.class));
        assertEquals("onSuccess", next());
        assertTrue(mcr.isFaceIdAvailable(ctx));
        // For bob at the same organization both face ID and printing are off. At Lakeside (1004)
        // face ID and the dynamic patient list are off.
        logIn("1001", "bob");
        assertFalse(mcr.isFaceIdAvailable(ctx) || mcr.isPrintingAllowed());
        logIn("1004", "lena");
        assertFalse(mcr.isFaceIdAvailable(ctx) || host.usesDynamicPatientAccessList(ctx));
    }

    @Test
    public void providerViewLockScreenAndDownloads() throws Exception {
        var screen = screen();
        // The widget shows the name and the specialty, separated by a newline.
        assertEquals("Dr. Ada Park\nCardiology", shadowOf(mcr.createWidgetView(screen, "P1", "Dr. Ada Park", null, "Cardiology", "Heart",
                true, true, true, false, "1001", true, null, null)).innerText());
        assertNotNull(mcr.getOrgLogo());
        mcr.showLockScreen(screen);
        shadowOf(Looper.getMainLooper()).idle();
        var lock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.wp_org_selection_scan_qr_code_title), shadowOf(lock).getTitle());
        // The lock dialog's positive button opens organization selection.
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(".prelogin.organizationSelection.OrgSelectionActivity", started(screen));
        mcr.downloadFile(screen, null, null, "note.txt", "hi".getBytes(), told(IOnDownloadFileListener.class));
        // told holds exactly these two names because setUp's next() emptied it and nothing else
        // was recorded since.
        assertEquals(List.of("onDownloadStarted", "onSuccess"), told);
        // The bytes passed in are written to the download file of that name.
        assertEquals("hi", Files.readString(DeviceUtil.getDownloadFile("note.txt").toPath()));
        // get() waits for the download task and gives the file written from the server's phonebook
        // URL.
        var phonebook = (File) mcr.startDownloadTask(server.getBaseUrl() + "phonebook", "phonebook.json").get();
        assertTrue(Files.readString(phonebook.toPath()).contains("Green Valley Health"));
    }
}
