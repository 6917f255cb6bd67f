package epic.mychart.android.library.customobjects;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The library's application facts. The branding values come from the library resources, which a
 * branded app overrides.
 */
public class MyChartManager {
    /** Filled by the application at start. */
    public static Application application;
    public static Context applicationContext;

    /** Preference key: health data syncing logs on. */
    public static String sPrefKeyHealthDataSyncingLogs = "Preference_HealthDataSyncingLogs";

    private static MyChartManager sMyChartManager;

    public static boolean shouldHideToolBar() {
        return applicationContext.getResources().getBoolean(R.bool.Branding_Hide_Toolbar);
    }

    /**
     * A branded app is tied to one organization: its application key.
     */
    public static boolean isBrandedApp() {
        return !getApplicationKey().isEmpty();
    }

    /**
     * The launcher screen, carrying the deep link to open after login when there is one.
     */
    public static Intent getMainActivityIntentInternal(Context context, IDeepLink deepLink) {
        Intent intent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (deepLink != null) {
            intent.putExtra("DeepLinkMainActivity_launchDeepLink", deepLink);
        }
        return intent;
    }

    public static String getPrivacyPolicyURL() {
        return applicationContext.getString(R.string.Branding_Privacy_Policy_Url);
    }

    public static boolean isSelfSubmittedApp() {
        return applicationContext.getResources().getBoolean(R.bool.Branding_Self_Submitted_App);
    }

    public static boolean shouldEnableLogoutButton() {
        return applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    public static boolean isEpicSubmittedApp() {
        return !isSelfSubmittedApp();
    }

    /**
     * The org id of a branded app; empty for the app that serves every organization.
     */
    public static String getApplicationKey() {
        return applicationContext.getString(R.string.Branding_Application_Key);
    }

    /**
     * @throws IllegalStateException before the application has started
     */
    public static MyChartManager getMyChartManager() {
        if (applicationContext == null) {
            throw new IllegalStateException("The application has not started");
        }
        if (sMyChartManager == null) {
            sMyChartManager = new MyChartManager();
        }
        return sMyChartManager;
    }

    public boolean isCustomServerEnabled() {
        return WebServer.getCustomServerType() != WebServer.CustomServerType.NONE;
    }

    public static String getAppId() {
        return applicationContext.getString(R.string.Branding_App_Id);
    }
}
