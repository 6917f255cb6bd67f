/*
 * Runs each login-step screen, two-factor, terms and conditions, and secondary login setup, under
 * Robolectric after logging in at an OrgServer and starting the session through
 * IAuthenticationComponentHostingApplication, so each screen has a session to act on. One
 * receiver, registered in setUp for the three completion actions, collects the broadcast a screen
 * sends as it finishes, and end takes exactly one per screen. The public await helper is also used
 * by the other login tests.
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.onboarding.OrgTermsConditionsActivity;
import com.brivitra.patientengagement.authentication.onboarding.SecondaryLoginSetupActivity;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.prelogin.WebServer;
import stubs.orgserver.OrgServer;

/**
 * Each login-step screen does its step against the server stand-in and ends with the broadcast
 * LoginHelper waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStepActivityTest {
    /**
     * Each completion action is this prefix plus an ACTION_ name; the extras below use a shorter
     * prefix without the package part.
     */
    private static final String ACTIONS = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#";
    private static final String TWO_FACTOR_COMPLETE = "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE";
    private static final String TWO_FACTOR_CANCELED = "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED";
    private static final String TERMS_COMPLETE = "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE";
    private static final String SETUP_COMPLETE = "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            received.add(intent);
        }
    };
    private OrgServer server;

    @Before
    public void setUp() throws Exception {
        server = new OrgServer(0, "../stubs/data/orgs.json");
        // Only these three actions are listened to, so a screen broadcasting anything else would
        // make end fail its wait.
        for (String action : new String[]{"ACTION_TWO_FACTOR_COMPLETE", "ACTION_TERMS_AND_CONDITIONS_COMPLETE", "ACTION_SECONDARY_LOGIN_SETUP_COMPLETE"}) {
            BroadcastManager.register(context, receiver, ACTIONS + action);
        }
    }

    @After
    public void tearDown() {
        BroadcastManager.unregister(context, receiver);
        server.stop();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round
        // so posted callbacks and view updates run while the test thread sleeps.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns a timeout into a failed assertion instead of letting the test go on.
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in at the server and starts the session as the login host does. */
    private AuthenticateResponse logIn(String orgId, String username, String password, LoginRequest.AuthType type) throws InterruptedException {
        // The org id doubles as the display name; the URL is the server's base followed by "org/"
        // and the id.
        WebServer entry = new WebServer(orgId, orgId, server.getBaseUrl() + "org/" + orgId + "/");
        List<AuthenticateResponse> answer = new ArrayList<>();
        // On success the session is started as the login host would start it, then the response is
        // recorded; the error callback does nothing, so a refused login shows only as await
        // failing.
        LoginWebServiceAPI.getApi().performLogin(new LoginRequest(entry, username, password, type, false), response -> {
            IAuthenticationComponentHostingApplication.getInstance().onInitialLoginCompleted(context, response, entry, type);
            answer.add(response);
        }, error -> { }).run();
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist and its
        // first work has begun when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The one broadcast the screen ended with. */
    private Intent end(Activity screen) throws InterruptedException {
        // One broadcast plus a finishing screen ties the event to the screen closing; remove(0)
        // empties the list again for the next screen in the same test.
        await(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertTrue(screen.isFinishing());
        return received.remove(0);
    }

    @Test
    public void twoFactorChecksTheCodeSentToTheChosenDestinationOrCancels() throws Exception {
        logIn("1001", "dave", "Dave-pass1", LoginRequest.AuthType.PASSWORD);
        TwoFactorInformation info = new TwoFactorInformation(new String[]{"email", "sms"}, false, "d*@x", "*5678");
        TwoFactorActivity screen = start(TwoFactorActivity.class, TwoFactorActivity.makeIntent(context, info, false));
        TextView status = screen.findViewById(R.id.wp_two_factor_status);
        EditText code = screen.findViewById(R.id.wp_two_factor_code);

        screen.findViewById(R.id.wp_two_factor_sms).performClick();
        screen.findViewById(R.id.wp_two_factor_send).performClick();
        await(() -> status.getText().toString().equals(context.getString(R.string.wp_two_factor_code_sent)));
        code.setText("x");
        // A wrong code only changes the status text and must not finish the screen, which the
        // empty received list confirms.
        screen.findViewById(R.id.wp_two_factor_verify).performClick();
        await(() -> status.getText().toString().equals(context.getString(R.string.wp_two_factor_code_wrong)));
        assertTrue(received.isEmpty());
        // The OrgServer reports the code it sent to this user, so the right code is typed without
        // any delivery.
        code.setText(server.getSentCode("1001", "dave"));
        screen.findViewById(R.id.wp_two_factor_verify).performClick();
        Intent end = end(screen);
        assertTrue(end.getBooleanExtra(TWO_FACTOR_COMPLETE, false));
        assertFalse(end.getBooleanExtra(TWO_FACTOR_CANCELED, true));

        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails the assertion.
        screen = start(TwoFactorActivity.class, TwoFactorActivity.makeIntent(context, info, true));
        screen.findViewById(R.id.wp_two_factor_cancel).performClick();
        end = end(screen);
        assertFalse(end.getBooleanExtra(TWO_FACTOR_COMPLETE, true));
        assertTrue(end.getBooleanExtra(TWO_FACTOR_CANCELED, false));
    }

    @Test
    public void termsFromTheServerAreAcceptedThereOrDeclined() throws Exception {
        assertEquals(AuthenticateResponse.TermsStatus.Show, logIn("1001", "frank", "Frank-pass1", LoginRequest.AuthType.PASSWORD).getShowTerms());
        OrgTermsConditionsActivity screen = start(OrgTermsConditionsActivity.class,
                OrgTermsConditionsActivity.makeIntent(context).putExtra("LogoURL", "Green Valley Health"));
        TextView terms = screen.findViewById(R.id.wp_org_terms_text);
        // The terms are fetched from the server, so the test waits for the text before accepting.
        await(() -> terms.getText().toString().startsWith("Green Valley Health terms of use"));
        screen.findViewById(R.id.wp_org_terms_accept).performClick();
        assertTrue(end(screen).getBooleanExtra(TERMS_COMPLETE, false));
        // Logging in again must now report DoNotShow, so the acceptance reached the server, not
        // just the screen.
        assertEquals(AuthenticateResponse.TermsStatus.DoNotShow, logIn("1001", "frank", "Frank-pass1", LoginRequest.AuthType.PASSWORD).getShowTerms());

        screen = start(OrgTermsConditionsActivity.class, OrgTermsConditionsActivity.makeIntent(context));
        screen.findViewById(R.id.wp_org_terms_decline).performClick();
        // Declining also finishes the screen, but with the complete extra false.
        assertFalse(end(screen).getBooleanExtra(TERMS_COMPLETE, true));
    }

    @Test
    public void secondaryLoginSetupTurnsOnPasscodeLoginOrSkipsOrFails() throws Exception {
        logIn("1001", "alice", "Alice-pass1", LoginRequest.AuthType.PASSWORD);
        SecondaryLoginSetupActivity screen = start(SecondaryLoginSetupActivity.class, SecondaryLoginSetupActivity.makeIntent(context));
        screen.findViewById(R.id.wp_secondary_login_turn_on).performClick();
        assertTrue(end(screen).getBooleanExtra(SETUP_COMPLETE, false));
        // Turning passcode login on stores a device login token, read back here under the key
        // "A1001".
        String token = IAuthenticationComponentHostingApplication.getInstance().getDeviceLoginToken("A1001");
        assertNotNull(token);
        // The token is passed in the username argument, and this DEVICE_TOKEN login must succeed.
        assertEquals(AuthenticateResponse.LoginStatus.Success, logIn("1001", token, "alice", LoginRequest.AuthType.DEVICE_TOKEN).getStatus());

        screen = start(SecondaryLoginSetupActivity.class, SecondaryLoginSetupActivity.makeIntent(context));
        screen.findViewById(R.id.wp_secondary_login_skip).performClick();
        // Skipping still counts as completing the step.
        assertTrue(end(screen).getBooleanExtra(SETUP_COMPLETE, false));

        // Lakeside offers no passcode login: the server refuses the device.
        logIn("1004", "lena", "Lena-pass1", LoginRequest.AuthType.PASSWORD);
        screen = start(SecondaryLoginSetupActivity.class, SecondaryLoginSetupActivity.makeIntent(context));
        screen.findViewById(R.id.wp_secondary_login_turn_on).performClick();
        assertFalse(end(screen).getBooleanExtra(SETUP_COMPLETE, true));
    }
}
