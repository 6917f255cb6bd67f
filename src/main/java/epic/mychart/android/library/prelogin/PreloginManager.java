package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ThemeLoader;
import epic.mychart.android.library.timer.InactivityTimer;
import epic.mychart.android.library.utilities.PreferencesUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.function.Consumer;

/**
 * The library's part of the login: custom strings, branding and its after-login tasks, each
 * ending the way the login waits for, and the organization's terms.
 */
public class PreloginManager {
    private static final String BROADCAST = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#";
    private static final String KEY_WEB_SERVERS = "Preference_Webservers";

    /** The server's answer to GetOrgTerms. */
    public static class OrgTerms {
        private String terms;
    }

    /**
     * Keeps the session the login made: its org goes into the saved server list ('^'-delimited).
     * False when the login left no session.
     */
    public static boolean handleLoginCompleted(Context context) {
        WebServer server = SessionUtil.getWebServer();
        if (server == null) {
            return false;
        }
        String servers = PreferencesUtil.getString(KEY_WEB_SERVERS, "");
        if (!("^" + servers).contains("^" + server.getOrgId() + "^")) {
            PreferencesUtil.putString(KEY_WEB_SERVERS, servers + server.getOrgId() + "^");
        }
        return true;
    }

    /**
     * Starts the session's inactivity timer and hands a deep link pended before login on to it.
     */
    public static void performAsyncLoginTasks(Context context) {
        InactivityTimer.start();
        Intent done = new Intent(BROADCAST + "ACTION_MY_CHART_REF_TASKS_COMPLETE")
                .putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", true);
        // Always carried, null when none, so no earlier login's link stays.
        IDeepLink deepLink = DeepLinkManager.instance.takePendingDeepLink();
        done.putExtra("DeepLinkMainActivity_launchDeepLink", deepLink);
        BroadcastManager.sendBroadcast(context, done);
    }

    /**
     * Loads the session org's branding; the login goes on whether or not it loaded.
     */
    public static void performLoadingBrandingTasks(Context context) {
        Runnable done = () -> BroadcastManager.sendBroadcast(context, new Intent(BROADCAST + "ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"));
        ThemeLoader.loadThemeForServer(SessionUtil.getWebServer(), false, null, new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme theme) {
                done.run();
            }

            @Override
            public void onThemeLoadFailed() {
                done.run();
            }
        });
    }

    /**
     * The session org's custom strings; false when they did not load.
     */
    public static void loadCustomStrings(Consumer<Boolean> consumer) {
        CustomStrings.load(SessionUtil.getWebServer(), consumer);
    }

    /**
     * A deep link (from signing up) to open once the user has logged in.
     */
    public static void pendPostSignupDeepLink(Context context, String pendingDeepLink) {
        DeepLinkManager.instance.setPendingDeepLink(pendingDeepLink, null);
    }

    /**
     * The terms of the session's org. Without a network, the offline warning is shown when asked.
     */
    public static void fetchOrgTermsConditions(boolean shouldShowOfflineWarning, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        Context context = MyChartManager.applicationContext;
        new WebServiceTask<>(context, SessionUtil.getWebServer().getApiUrl("GetOrgTerms"), SessionUtil.newUserRequest(), OrgTerms.class)
                .setCompleteListener(orgTerms -> listener.onSucceeded(orgTerms.terms))
                .setErrorListener(error -> {
                    if (shouldShowOfflineWarning && error.getErrorType() == WebServiceFailedException.ErrorType.NoNetworkConnectionError) {
                        Toast.makeText(context, R.string.wp_prelogin_offline_warning, Toast.LENGTH_LONG).show();
                    }
                    listener.onFailed();
                })
                .run();
    }

    /**
     * Stores the user's acceptance of the session org's terms on its server.
     */
    public static void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
        new WebServiceTask<Void>(MyChartManager.applicationContext, SessionUtil.getWebServer().getApiUrl("AcceptOrgTerms"), SessionUtil.newUserRequest(), null)
                .setCompleteListener(result -> listener.onSucceeded())
                .setErrorListener(error -> listener.onFailed())
                .run();
    }
}
