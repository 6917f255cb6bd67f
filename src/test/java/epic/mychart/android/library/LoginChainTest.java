/*
 * Robolectric tests of LoginHelper's whole step chain with the library as login host, against an
 * OrgServer with four organizations. Each login goes through login(): it clears events, runs the
 * action and waits until no login is in progress or an activity has been started. It then returns
 * the started step screen's class name, or classifies the last LOGIN_EVENT broadcast as
 * LOGIN_SUCCESS or a result code. A waiting step is resumed either by finish(), which sends that
 * step's completion broadcast, or by driving the step activity that start() builds from the saved
 * screen intent. steps() reads the onboarding component's pending mid-login steps.
 */
package epic.mychart.android.library;

import static com.brivitra.patientengagement.authentication.login.utilities.LoginHelper.LoginEventCode.LOGIN_SUCCESS;
import static com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS;
import static com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.MidLoginOnboardingSteps.REQUIRED_PASSWORD_RESET;
import static com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP;
import static com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brivitra.patientengagement.authentication.LoginStepActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.OnboardingComponentAPI;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.authentication.onboarding.OrgTermsConditionsActivity;
import com.brivitra.patientengagement.authentication.onboarding.SecondaryLoginSetupActivity;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ThemeUtil;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferencesUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import stubs.orgserver.OrgServer;

/**
 * The login's whole step chain with the library as login host (the app booted from its manifest)
 * against the server stand-in: each step's screen or completion broadcast, and the outcomes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    /**
     * Broadcast action prefix: "LOGIN_EVENT" is appended for login events, and a step name plus
     * "_COMPLETE" for step completion.
     */
    private static final String ACTION = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by receiver in arrival order. login() clears it before each action, so events.get(0)
     * and get(1) always refer to the current login.
     */
    private final List<Intent> events = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            events.add(intent);
        }
    };
    /**
     * Phonebook entries by org id, filled in setUp.
     */
    private final Map<String, IPhonebookEntry> entries = new HashMap<>();
    private OrgServer server;
    /** Green Valley listed without push notifications (so passcode setup is offered) and without a reset page. */
    private WebServer plain;
    /** The step screen the login waits on. */
    private Intent screen;

    @Before
    public void setUp() throws Exception {
        server = new OrgServer(0, "../stubs/data/orgs.json");
        System.setProperty("phonebook.url", server.getBaseUrl());
        // The load response's entries are stored by org id.
        host().loadPhonebookEntries(context, r -> ((LoadPhonebookEntriesResponse) r).getPhonebookEntries().forEach(e -> entries.put(e.getOrgId(), e)));
        // Waits until all four organizations have arrived, since the tests use 1001 through 1004.
        await(() -> entries.size() == 4);
        // The listing's URL is the server's org/1001/ path, so logins against it reach the same
        // organization as entry 1001. PASSCODE_LOGIN is its only feature.
        plain = new Gson().fromJson("{orgId:'1001',name:'Green Valley Health',url:'" + server.getBaseUrl() + "org/1001/',features:[PASSCODE_LOGIN]}", WebServer.class);
        // Registered before any login, so the START_LOGIN event is captured too.
        BroadcastManager.register(context, receiver, ACTION + "LOGIN_EVENT");
    }

    @After
    public void tearDown() {
        BroadcastManager.unregister(context, receiver);
        server.stop();
        System.clearProperty("phonebook.url");
    }

    private static IAuthenticationComponentHostingApplication host() {
        return IAuthenticationComponentHostingApplication.getInstance();
    }

    /** Starts or resumes a login: LOGIN_SUCCESS, the LOGIN_ERROR's result code, or the class of the step screen it waits on. */
    private Object login(Runnable action) throws InterruptedException {
        events.clear();
        action.run();
        // peek does not consume the started intent, so it is still there for the next line to
        // take.
        await(() -> !LoginHelper.alreadyLoggingIn() || shadowOf(context).peekNextStartedActivity() != null);
        // Taking the intent consumes it, so a later login() does not see this screen again. screen
        // keeps it for start().
        screen = shadowOf(context).getNextStartedActivity();
        if (screen != null) {
            return screen.getComponent().getClassName();
        }
        // With no screen waiting, the login ended and its last event decides the result. This
        // throws if no event arrived.
        Intent end = events.get(events.size() - 1);
        return LoginHelper.getEventCode(end) == LOGIN_SUCCESS ? LOGIN_SUCCESS : LoginHelper.getResultCode(end);
    }

    private OrganizationLogin org(String orgId) {
        return new OrganizationLogin(entries.get(orgId));
    }

    private Object password(OrganizationLogin org, String username, String password) throws InterruptedException {
        return login(() -> LoginHelper.performUsernamePasswordLogin(org, username, password, false));
    }

    private Object deviceToken(String token, String username) throws InterruptedException {
        return login(() -> LoginHelper.performDeviceTokenLogin(org("1001"), token, username, false));
    }

    /** Ends a step as its screen does, with the step's completion broadcast. */
    private Object finish(String step, boolean complete) throws InterruptedException {
        // The extra is named after the step and carries whether the step's workflow completed, for
        // example TWO_FACTOR with true.
        return login(() -> BroadcastManager.sendBroadcast(context, new Intent(ACTION + step + "_COMPLETE")
                .putExtra("IAuthenticationComponentAPI#EXTRA_" + step + "_WORKFLOW_COMPLETE", complete)));
    }

    private <A extends Activity> A start(Class<A> type) {
        // The activity is built from the intent the login started, so it gets that step's extras.
        return Robolectric.buildActivity(type, screen).setup().get();
    }

    private static List<IOnboardingComponentAPI.MidLoginOnboardingSteps> steps() {
        // The cast to OnboardingComponentAPI is needed to reach getMidLoginOnboardingSteps.
        return ((OnboardingComponentAPI) ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class)).getMidLoginOnboardingSteps();
    }

    private static List<String> patients() {
        return SessionUtil.getPatientAccessList().stream().map(p -> p.getAccountId()).collect(Collectors.toList());
    }

    @Test
    public void passwordLoginRunsTheStepChainWithTheLibraryAsLoginHost() throws Exception {
        // A deep link pended before login is handed over in the second event of that login only.
        host().pendPostSignupDeepLink(context, "patientportal://ondemandvideovisit");
        assertEquals(LOGIN_SUCCESS, password(org("1001"), "alice", "Alice-pass1"));
        assertEquals(LoginHelper.LoginEventCode.START_LOGIN, LoginHelper.getEventCode(events.get(0)));
        assertEquals("1001", LoginHelper.getLastLoginOrg(context));
        // The organization is stored in the web-server list, which is expected to read "1001^".
        assertEquals("1001^", PreferencesUtil.getString("Preference_Webservers", ""));
        // The host's callbacks: session, patients, branding, and the deep link its async tasks hand over.
        assertEquals("1001", SessionUtil.getWebServer().getOrgId());
        assertEquals("A1001", SessionUtil.getAuthenticateResponse().getAccountId());
        assertEquals(List.of("A1001"), patients());
        // The tint color comes from the organization's branding.
        assertEquals(Color.parseColor("#2E7D32"), ThemeUtil.getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        DeepLinkManager.UrlDeepLink link = (DeepLinkManager.UrlDeepLink) LoginHelper.getDeepLink(events.get(1));
        assertEquals("patientportal://ondemandvideovisit", link.getUrl());
        assertTrue(link.getOptions().contains(DeepLinkOption.SwitchPersonContext));
        // The link is for that login only.
        assertEquals(LOGIN_SUCCESS, password(org("1001"), "alice", "Alice-pass1"));
        assertNull(LoginHelper.getDeepLink(events.get(1)));
        assertEquals("1001^", PreferencesUtil.getString("Preference_Webservers", "")); // listed once
        // A link the launcher is opened with waits for the next login.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("patientportal://messages"))).create();
        assertEquals(LOGIN_SUCCESS, password(org("1001"), "alice", "Alice-pass1"));
        assertEquals("patientportal://messages", ((DeepLinkManager.UrlDeepLink) LoginHelper.getDeepLink(events.get(1))).getUrl());
    }

    @Test
    public void passwordLoginFailuresThatNeedTheHost() throws Exception {
        // Runs twice (i = 1, 2): two wrong passwords fail normally, and the third reports the
        // limit as resettable.
        for (int i = 1; i < 3; i++) {
            assertEquals(LoginResultCode.LOGIN_FAILED, password(org("1001"), "alice", "wrong"));
        }
        assertEquals(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET, password(org("1001"), "alice", "wrong"));
        // Locked now, even with the right password; this listing has no reset page.
        assertEquals(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET, password(new OrganizationLogin(plain), "alice", "Alice-pass1"));
        for (int i = 1; i < 3; i++) {
            // grace's two wrong tries are not checked. Only the third, which reaches the
            // reset-tries limit, is asserted.
            password(org("1001"), "grace", "wrong");
        }
        assertEquals(LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED, password(org("1001"), "grace", "wrong"));
        // Lakeside does not let the app change an expired password.
        assertEquals(LoginResultCode.PASSWORD_EXPIRED, password(org("1004"), "otto", "Otto-pass1"));

        // A branded app past its expiry date (its configuration) refuses to log in.
        ComponentSettingsTest.brand("1001", "2020-01-31");
        assertEquals(LoginResultCode.EXPIRED_TEST_LIBRARY, password(org("1001"), "alice", "Alice-pass1"));
    }

    @Test
    public void deviceTokenLoginSucceedsOrEndsOnAnExpiredPasswordOrABadDevice() throws Exception {
        // A device token login with henry's token succeeds.
        assertEquals(LOGIN_SUCCESS, deviceToken("dt-henry", "henry"));
        // carol's password expired: while the change screen waits she turns on passcode login, then leaves the screen.
        assertEquals(PasswordChangeActivity.class.getName(), password(org("1001"), "carol", "Carol-pass1"));
        // Turning on passcode login from the setup screen stores a device token for carol's
        // account A1005, which the wait below polls for.
        Robolectric.buildActivity(SecondaryLoginSetupActivity.class, SecondaryLoginSetupActivity.makeIntent(context)).setup().get()
                .findViewById(R.id.wp_secondary_login_turn_on).performClick();
        await(() -> host().getDeviceLoginToken("A1005") != null);
        // Leaving the change screen without a new password ends the login as
        // PASSWORD_EXPIRED_FAILED. carol's new token then gets MUST_USE_PASSWORD.
        assertEquals(LoginResultCode.PASSWORD_EXPIRED_FAILED, login(() -> start(PasswordChangeActivity.class).finish()));
        assertEquals(LoginResultCode.MUST_USE_PASSWORD, deviceToken(host().getDeviceLoginToken("A1005"), "carol"));
        // An inactive device: the org's device-login data is forgotten.
        assertEquals(LoginResultCode.SECONDARY_LOGIN_DEVICE_INACTIVE, deviceToken("dt-henry-off", "henry"));
        // After the inactive-device result, the token stored for A1005 is gone.
        assertNull(host().getDeviceLoginToken("A1005"));
    }

    @Test
    public void tokenLoginsSucceedAndOnlyTokenLoginFetchesTheFederatedLogoutUrl() throws Exception {
        // The private static override field is read by reflection, so the test can see when a
        // logout URL has been stored.
        Field logoutUrl = SamlSessionManager.class.getDeclaredField("_overrideExternalLogoutUrl");
        logoutUrl.setAccessible(true);
        // Cleared first, so a value left by an earlier test cannot satisfy the checks.
        SamlSessionManager.setOverrideExternalLogoutUrl(null);
        assertEquals(LOGIN_SUCCESS, login(() -> LoginHelper.performOAuthTokenLogin(org("1001"), "tok-alice")));
        assertEquals(LoginResultCode.LOGIN_FAILED, login(() -> LoginHelper.performTokenLogin(org("1001"), "tok-alice", "wrong", false)));
        // Neither the OAuth token login nor the failed token login stored a logout URL.
        assertNull(logoutUrl.get(null));
        assertEquals(LOGIN_SUCCESS, login(() -> LoginHelper.performTokenLogin(org("1001"), "tok-alice", "refresh-alice", false)));
        assertEquals("A1001", SessionUtil.getAuthenticateResponse().getAccountId());
        // The URL is fetched in the background after the successful token login, so the test
        // polls. IllegalAccessException cannot happen once the field is accessible, but it has to
        // be caught inside the lambda.
        await(() -> {
            try {
                return logoutUrl.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(logoutUrl.get(null).toString().startsWith("https://login.greenvalley.example/oidc/logout?id_token_hint="));
    }

    @Test
    public void twoFactorStepResumesOnSuccessAndEndsOnCancelOrFailure() throws Exception {
        assertEquals(TwoFactorActivity.class.getName(), password(org("1001"), "dave", "Dave-pass1"));
        // dave's completion broadcast with true resumes the login to success.
        assertEquals(LOGIN_SUCCESS, finish("TWO_FACTOR", true));

        assertEquals(TwoFactorActivity.class.getName(), password(org("1001"), "erin", "Erin-pass1"));
        // erin has to enroll in two-factor, so the pending step is enrollment, and the screen
        // shows the enrollment title.
        assertEquals(List.of(TWO_FACTOR_ENROLLMENT), steps());
        TwoFactorActivity enrollment = start(TwoFactorActivity.class);
        assertEquals(context.getString(R.string.wp_two_factor_enroll_title), enrollment.getTitle().toString());
        assertEquals(LoginResultCode.USER_CANCELED, login(() -> enrollment.findViewById(R.id.wp_two_factor_cancel).performClick()));

        // The code cannot be sent without a network: the step fails.
        assertEquals(TwoFactorActivity.class.getName(), password(org("1001"), "dave", "Dave-pass1"));
        TwoFactorActivity twoFactor = start(TwoFactorActivity.class);
        // With no active network, sending the code fails and the login ends as TWO_FACTOR_FAILED.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginResultCode.TWO_FACTOR_FAILED, login(() -> twoFactor.findViewById(R.id.wp_two_factor_send).performClick()));
    }

    @Test
    public void expiredPasswordIsChangedOnTheServerBeforeTheLoginGoesOn() throws Exception {
        assertEquals(PasswordChangeActivity.class.getName(), password(org("1001"), "carol", "Carol-pass1"));
        // The expired password is the only pending mid-login step.
        assertEquals(List.of(REQUIRED_PASSWORD_RESET), steps());
        PasswordChangeActivity change = start(PasswordChangeActivity.class);
        EditText current = change.findViewById(R.id.wp_screen_current_password);
        EditText newPassword = change.findViewById(R.id.wp_screen_new_password);
        current.setText("wrong");
        newPassword.setText("Carol-pass2");
        change.findViewById(R.id.wp_screen_change_password).performClick();
        // A wrong current password is rejected by the server: the error shows on the new-password
        // field and the screen stays open.
        await(() -> newPassword.getError() != null);
        assertFalse(change.isFinishing());
        current.setText("Carol-pass1");
        assertEquals(LOGIN_SUCCESS, login(() -> change.findViewById(R.id.wp_screen_change_password).performClick()));
        // The server now holds the changed password, so a fresh login with it succeeds.
        assertEquals(LOGIN_SUCCESS, password(org("1001"), "carol", "Carol-pass2"));
    }

    @Test
    public void termsSetupAndAccessStepsRunWithTheirOnboardingSteps() throws Exception {
        assertEquals(OrgTermsConditionsActivity.class.getName(), password(org("1001"), "frank", "Frank-pass1"));
        assertEquals(List.of(ORG_TERMS_CONDITIONS), steps());
        // Declining the terms cancels the login. A new login waits on the terms again, and
        // accepting them completes it.
        assertEquals(LoginResultCode.USER_CANCELED, finish("TERMS_AND_CONDITIONS", false));
        password(org("1001"), "frank", "Frank-pass1");
        assertEquals(LOGIN_SUCCESS, finish("TERMS_AND_CONDITIONS", true));

        assertEquals(LOGIN_SUCCESS, password(org("1001"), "bob", "Bob-pass1"));
        // bob has access to two patient accounts, A1002 and A1003.
        assertEquals(List.of("A1002", "A1003"), patients());

        // The plain listing offers passcode setup as a step. Declining it ends the login with
        // SECONDARY_LOGIN_INVALID_AUTH_TOKEN, and completing it lets the login succeed.
        assertEquals(SecondaryLoginSetupActivity.class.getName(), password(new OrganizationLogin(plain), "alice", "Alice-pass1"));
        assertEquals(List.of(SECONDARY_LOGIN_SETUP), steps());
        assertEquals(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, finish("SECONDARY_LOGIN_SETUP", false));
        password(new OrganizationLogin(plain), "alice", "Alice-pass1");
        assertEquals(LOGIN_SUCCESS, finish("SECONDARY_LOGIN_SETUP", true));
    }
}
