/*
 * Checks LoginHelper's broadcast events with the Application, Authentication and Onboarding
 * components registered in ComponentAPIProvider. Each test starts a login through a LoginHelper
 * entry point, a receiver registered in setUp collects the LOGIN_EVENT broadcasts, and the login
 * helper waits for the expected count. Tests read event codes and extras back through
 * LoginHelper's getters, and cover the refusal of an overlapping login, the token flag on token
 * logins, and how populateMissingInfo fills names and icons from a URI scheme.
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper.LoginEventCode;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.orgserver.OrgServer;

/**
 * The login up to the point where the login host is needed, with the authentication and onboarding
 * components registered as the program registers them, against the server stand-in. The
 * Application component here only gives the context; it is no login host.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperComponentTest {
    /**
     * The action the receiver listens on; if it differed from the one LoginHelper broadcasts, no
     * events would be collected and every wait would fail.
     */
    private static final String LOGIN_EVENT = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> events = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            events.add(intent);
        }
    };
    private OrgServer server;

    @Before
    public void setUp() throws Exception {
        server = new OrgServer(0, "../stubs/data/orgs.json");
        // The Application component is a proxy that answers only getContext, so anything else
        // LoginHelper asks of it gets false, 0 or null.
        ComponentAPIProvider.getInstance().register(ComponentAPIKey.Application, fake(IApplicationComponentAPI.class, Map.of("getContext", context)));
        ComponentAPIProvider.getInstance().register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
        ComponentAPIProvider.getInstance().register(ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
        // Registered before any login so that each test's START_LOGIN broadcast is caught.
        BroadcastManager.register(context, receiver, LOGIN_EVENT);
    }

    @After
    public void tearDown() {
        // Undoes setUp's registration and stops the server so nothing carries over between tests.
        BroadcastManager.unregister(context, receiver);
        server.stop();
    }

    /** An interface whose named methods answer the given values; the others answer false / 0 / null. */
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // Matching is by method name alone, so every overload of a named method returns the same
        // value; for example the entry built by org answers getOrgId with its id, while any
        // unnamed method returning boolean answers false.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                answers.containsKey(method.getName()) ? answers.get(method.getName())
                        : method.getReturnType() == boolean.class ? (Object) false
                        : method.getReturnType() == int.class ? (Object) 0 : null));
    }

    private OrganizationLogin org(String orgId) {
        // The entry answers only getOrgId and getUrl; for orgId "1001" the URL is the server's
        // base followed by "org/1001/".
        return new OrganizationLogin(fake(IAuthenticationComponentAPI.IPhonebookEntry.class,
                Map.of("getOrgId", orgId, "getUrl", server.getBaseUrl() + "org/" + orgId + "/")));
    }

    /** Runs the login and returns its last event once eventCount events came. */
    private Intent login(Runnable login, int eventCount) throws InterruptedException {
        // Cleared first so that counts and indexes refer only to this login's broadcasts.
        events.clear();
        login.run();
        // Waiting for at least eventCount and then asserting the exact count catches an extra
        // broadcast that arrived during the wait.
        LoginStepActivityTest.await(() -> events.size() >= eventCount);
        assertEquals(eventCount, events.size());
        // Also proves the helper left its running state once the last event was sent.
        assertFalse(LoginHelper.alreadyLoggingIn());
        return events.get(eventCount - 1);
    }

    private Intent login(Runnable login) throws InterruptedException {
        // The usual run sends two events: START_LOGIN and the closing event.
        return login(login, 2);
    }

    private LoginResultCode passwordLogin(String orgId, String username, String password) throws InterruptedException {
        // These credentials are expected to fail, so the closing event must be LOGIN_ERROR before
        // its result code is returned.
        Intent end = login(() -> LoginHelper.performUsernamePasswordLogin(org(orgId), username, password, false));
        assertEquals(LoginEventCode.LOGIN_ERROR, LoginHelper.getEventCode(end));
        return LoginHelper.getResultCode(end);
    }

    @Test
    public void readOnlyServerEndsTheLoginWithAReadableErrorEvent() throws Exception {
        Intent end = login(() -> LoginHelper.performUsernamePasswordLogin(org("1002"), "rita", "Rita-pass1", false));

        assertEquals(LoginEventCode.START_LOGIN, LoginHelper.getEventCode(events.get(0)));
        assertEquals(LoginEventCode.LOGIN_ERROR, LoginHelper.getEventCode(end));
        assertEquals(LoginResultCode.READ_ONLY_SERVER, LoginHelper.getResultCode(end));
        assertEquals("1002", LoginHelper.getOrgId(end));
        assertNull(LoginHelper.getDeepLink(end));
        assertFalse(LoginHelper.isTokenAuthEvent(end));
        // These need no login: a null Intent and an Intent without extras both give UNKNOWN
        // instead of failing.
        assertEquals(LoginEventCode.UNKNOWN, LoginHelper.getEventCode(null));
        assertEquals(LoginResultCode.UNKNOWN, LoginHelper.getResultCode(new Intent()));
        assertNull(LoginHelper.getLastLoginOrg(context));
    }

    @Test
    public void earlyFailuresEndWithTheirResultCodes() throws Exception {
        assertEquals(LoginResultCode.SERVER_OVERLOAD, passwordLogin("1003", "hank", "Hank-pass1"));
        // The server accepts alice, but no login host is registered.
        assertEquals(LoginResultCode.GENERIC_ERROR, passwordLogin("1001", "alice", "Alice-pass1"));
        // With no active network the same credentials that reached the server a line earlier end
        // with NETWORK_NOT_AVAILABLE; this comes last because the network stays off for the rest
        // of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginResultCode.NETWORK_NOT_AVAILABLE, passwordLogin("1001", "alice", "Alice-pass1"));
    }

    @Test
    public void aSecondLoginWhileOneRunsIsRefused() throws Exception {
        login(() -> {
            LoginHelper.performUsernamePasswordLogin(org("1001"), "alice", "Alice-pass1", false);
            // Both calls run inside the same Runnable before any wait, so the second starts while
            // the first is still running.
            LoginHelper.performUsernamePasswordLogin(org("1001"), "alice", "Alice-pass1", false);
            // The second is answered at once, with no START_LOGIN of its own.
            assertEquals(2, events.size());
            assertEquals(LoginEventCode.LOGIN_ERROR, LoginHelper.getEventCode(events.get(1)));
            assertEquals(LoginResultCode.GENERIC_ERROR, LoginHelper.getResultCode(events.get(1)));
            assertTrue(LoginHelper.alreadyLoggingIn()); // the first runs on
        }, 3);
        assertEquals(LoginEventCode.START_LOGIN, LoginHelper.getEventCode(events.get(0)));
    }

    @Test
    public void tokenAndOAuthTokenLoginEventsAreTokenEvents() throws Exception {
        Intent end = login(() -> LoginHelper.performTokenLogin(org("1001"), "tok-alice", "refresh-alice", false));
        // For performTokenLogin both the START_LOGIN event and the closing event carry the token
        // flag.
        assertTrue(LoginHelper.isTokenAuthEvent(events.get(0)));
        assertTrue(LoginHelper.isTokenAuthEvent(end));

        end = login(() -> LoginHelper.performOAuthTokenLogin(org("1001"), "tok-alice"));
        assertTrue(LoginHelper.isTokenAuthEvent(end));
    }

    private static int color(LoginFeature feature) {
        // Compares icons by the solid colour of their GradientDrawable rather than by object
        // identity, which works only while these icons are GradientDrawable instances.
        return ((GradientDrawable) ((LocalImageDataSource) feature.getIcon()).getDrawable()).getColor().getDefaultColor();
    }

    private int color(int drawable) {
        return ((GradientDrawable) new LocalImageDataSource(context, drawable).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void missingNamesAndIconsAreFilledByUriType() {
        // One feature per URI scheme, faq:, mailto:, tel:, sms: and https, plus an empty URI.
        LoginFeature faq = LoginHelper.populateMissingInfo(context, new LoginFeature(null, "faq:"));
        LoginFeature mail = LoginHelper.populateMissingInfo(context, new LoginFeature("", "mailto:help@example.org"));
        LoginFeature phone = LoginHelper.populateMissingInfo(context, new LoginFeature("", "tel:5551234"));
        LoginFeature sms = LoginHelper.populateMissingInfo(context, new LoginFeature("Text us", "sms:5551234?body=hi"));
        LoginFeature web = LoginHelper.populateMissingInfo(context, new LoginFeature("", "https://example.org"));
        LoginFeature noUri = LoginHelper.populateMissingInfo(context, new LoginFeature("", ""));

        assertEquals(context.getString(R.string.wp_login_faqs), faq.getName());
        assertEquals(color(R.drawable.wp_circle_with_question_mark), color(faq));
        // With no given name, mailto takes the address after the scheme and tel the number; a
        // given name such as "Text us" is kept.
        assertEquals("help@example.org", mail.getName());
        assertEquals(color(R.drawable.wp_email_delivery_method_icon), color(mail));
        assertEquals("5551234", phone.getName());
        assertEquals(color(R.drawable.wp_icon_call), color(phone));
        assertEquals("Text us", sms.getName());
        assertEquals(color(R.drawable.wp_sms_delivery_method_icon), color(sms));
        // An https URI gets no name but falls back to the question-mark icon, while an empty URI
        // gets no icon at all.
        assertEquals("", web.getName());
        assertEquals(color(R.drawable.wp_circle_with_question_mark), color(web));
        assertNull(noUri.getIcon());
    }
}
