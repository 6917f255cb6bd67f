/*
 * Drives LoginActivity end to end against an OrgServer whose address reaches the screen through
 * the "phonebook.url" system property. The test picks an organisation from the loaded list,
 * submits credentials and checks that the status text names the server's error code. Then, with
 * the screen paused, a second login runs straight through LoginHelper, and the status is checked
 * after resume, so an event that arrived while paused must still reach the screen.
 */
package com.brivitra.patientengagement.authentication;

import static com.brivitra.patientengagement.authentication.LoginStepActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import stubs.orgserver.OrgServer;

/**
 * The launcher's login screen: phonebook organisations, a login through LoginHelper and the outcome
 * of its event, the pending one included.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Test
    public void logsInAtTheChosenOrganisationAndShowsTheOutcome() throws Exception {
        OrgServer server = new OrgServer(0, "../stubs/data/orgs.json");
        // Set before the activity is built, so the phonebook request the screen makes goes to this
        // server.
        System.setProperty("phonebook.url", server.getBaseUrl());
        try {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity screen = controller.get();
            ListView organizations = screen.findViewById(R.id.wp_login_organization);
            TextView status = screen.findViewById(R.id.wp_login_status);
            // The list fills asynchronously; the wait ends once the four organisations from the
            // orgs file are shown.
            await(() -> organizations.getCount() == 4);
            for (int i = 0; i < 4; i++) {
                if (organizations.getItemAtPosition(i).equals("Riverside Clinic")) {
                    organizations.setItemChecked(i, true);
                }
            }
            ((EditText) screen.findViewById(R.id.wp_login_username)).setText("rita");
            ((EditText) screen.findViewById(R.id.wp_login_password)).setText("Rita-pass1");
            screen.findViewById(R.id.wp_login_button).performClick();
            // alreadyLoggingIn turning false marks the login's end, after which the error text is
            // expected.
            await(() -> !LoginHelper.alreadyLoggingIn());
            assertEquals(screen.getString(R.string.wp_login_status_error, "READ_ONLY_SERVER"), status.getText().toString());

            controller.pause();
            LoginHelper.performUsernamePasswordLogin(new OrganizationLogin(new WebServer("1003", "Hilltop Medical",
                    server.getBaseUrl() + "org/1003/")), "hank", "Hank-pass1", false);
            await(() -> !LoginHelper.alreadyLoggingIn());
            controller.resume();
            assertEquals(screen.getString(R.string.wp_login_status_error, "SERVER_OVERLOAD"), status.getText().toString());
        } finally {
            // The finally block keeps a failed assertion from leaving the server running or the
            // property set for other tests.
            server.stop();
            System.clearProperty("phonebook.url");
        }
    }
}
