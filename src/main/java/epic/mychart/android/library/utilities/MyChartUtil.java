package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditEvent;
import epic.mychart.android.library.timer.InactivityTimer;

import java.util.HashMap;

/**
 * Session start and end, audit events and the app's store page.
 */
public class MyChartUtil {

    /**
     * Starts the inactivity timer and shows the app's main screen for the session.
     */
    public static void startSession(Context context, boolean isNewSession, boolean showWelcome, String activityIdentifier, boolean isComingFromNotificationScreen, boolean launchComponent) {
        InactivityTimer.start();
        context.startActivity(MyChartManager.getMainActivityIntentInternal(context, null));
    }

    /**
     * Sends the event to the session's server (operation LogAuditEvent); without a session there
     * is nobody to audit.
     */
    public static void logAuditEvent(AuditEvent event) {
        if (SessionUtil.getWebServer() == null) {
            return;
        }
        HashMap<String, Object> request = SessionUtil.newUserRequest();
        request.put("event", event);
        new WebServiceTask<Void>(MyChartManager.applicationContext, SessionUtil.getWebServer().getApiUrl("LogAuditEvent"), request, null).run();
    }

    public static void launchPlayStoreForAppUpdate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    public static void returnToLogin(Context context) {
        context.startActivity(MyChartManager.getMainActivityIntentInternal(context, null));
    }

    /**
     * Ends the session and goes back to the login screen.
     */
    public static void logout() {
        InactivityTimer.stop();
        SessionUtil.endSession();
        LoginPreferencesUtil.onLogout();
        returnToLogin(MyChartManager.applicationContext);
    }
}
