package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.Phonebook;
import epic.mychart.android.library.general.ThemeUtil;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;

import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Login and device-login preferences, kept per organization in two stores: the org's data
 * (usernames, device-login tokens) and the org's settings (login choices). Calls act on the
 * current org (setOrgId, or the org of the last login) unless they name one.
 */
public class LoginPreferencesUtil {
    public static final int PASSCODE_LOGIN_OK = 0;
    public static final int PASSCODE_LOGIN_WRONG = 1;
    public static final int PASSCODE_LOGIN_NOT_SET = 2;

    private static final String KEY_ORGS = "Preference_LoginOrgs";
    private static final String KEY_DEVICE_ID = "Preference_DeviceId";
    private static final String KEY_DEVICE_LOGIN_USERNAME = "DeviceLoginUsername_";
    private static final String KEY_DEVICE_LOGIN_TOKEN = "DeviceLoginToken_";
    private static final String KEY_BIOMETRIC_TOKEN = "BiometricToken_";
    private static final String KEY_SAVED_USERNAME = "SavedUsername";
    private static final String KEY_DEVICE_LOGIN_ENABLED = "DeviceLoginEnabled";
    private static final String KEY_NOTIFICATIONS_ENABLED = "NotificationsEnabled";
    private static final String KEY_LOCATION_ONBOARDING_SHOWN = "LocationOnboardingShown";
    private static final String KEY_PREFERRED_LOGIN = "PreferredLogin";
    private static final String KEY_PROMPTS_DISMISSED = "PromptsDismissed";
    private static final String KEY_PASSCODE = "Passcode";

    private static String sOrgId = "";
    private static String sSessionToken;
    private static String sSessionAccountId;

    private static SharedPreferences orgData(String orgId) {
        return orgStore("LoginData_", orgId);
    }

    private static SharedPreferences orgSettings(String orgId) {
        return orgStore("LoginSettings_", orgId);
    }

    private static SharedPreferences orgStore(String prefix, String orgId) {
        Set<String> orgs = PreferencesUtil.getStringSet(KEY_ORGS);
        if (orgs.add(orgId)) {
            PreferencesUtil.putStringSet(KEY_ORGS, orgs);
        }
        return MyChartManager.applicationContext.getSharedPreferences(prefix + orgId, Context.MODE_PRIVATE);
    }

    /** The logged-in user's own account id. */
    private static String userId() {
        return SessionUtil.getAuthenticateResponse().getAccountId();
    }

    static void onLoginStarted(String orgId, String sessionToken) {
        sOrgId = orgId;
        sSessionToken = sessionToken;
        sSessionAccountId = userId();
    }

    public static boolean isBiometricSupported() {
        return MyChartManager.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    public static String getUserAgent() {
        Context context = MyChartManager.applicationContext;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getString(R.string.app_name) + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static void onLogout() {
        sSessionToken = null;
        sSessionAccountId = null;
    }

    public static String getSessionToken() {
        return sSessionToken;
    }

    /**
     * Drops the session token when it belongs to the account.
     */
    public static void releaseAccount(String accountId) {
        if (accountId != null && accountId.equals(sSessionAccountId)) {
            onLogout();
        }
    }

    public static void dismissPrompts() {
        orgSettings(sOrgId).edit().putBoolean(KEY_PROMPTS_DISMISSED, true).apply();
    }

    /**
     * @param epicUserId the user whose biometric login token is asked about
     */
    public static boolean biometricTokenExists(String epicUserId) {
        return orgData(sOrgId).contains(KEY_BIOMETRIC_TOKEN + epicUserId);
    }

    public static void setOrgId(String orgId) {
        sOrgId = orgId;
    }

    public static void removeOrgData(Context context, String orgId) {
        orgData(orgId).edit().clear().apply();
    }

    public static void clearOrgSettings(Context context, String orgId) {
        orgSettings(orgId).edit().clear().apply();
    }

    public static void removeAllOrgData(Context context) {
        for (String orgId : PreferencesUtil.getStringSet(KEY_ORGS)) {
            removeOrgData(context, orgId);
        }
    }

    public static void clearAllOrgSettings(Context context) {
        for (String orgId : PreferencesUtil.getStringSet(KEY_ORGS)) {
            clearOrgSettings(context, orgId);
        }
    }

    public static boolean isNotificationsEnabled() {
        return orgSettings(sOrgId).getBoolean(KEY_NOTIFICATIONS_ENABLED, false);
    }

    static void setNotificationsEnabled(String orgId, boolean enabled) {
        orgSettings(orgId).edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public static void setLocationOnboardingShown(boolean shown) {
        orgSettings(sOrgId).edit().putBoolean(KEY_LOCATION_ONBOARDING_SHOWN, shown).apply();
    }

    /**
     * The title as HTML in the brand's tint color when asked and a theme is loaded.
     */
    public static String formatTitle(String title, boolean useBrandColor) {
        IPETheme theme = ThemeUtil.getTheme();
        if (!useBrandColor || theme == null) {
            return title;
        }
        int color = theme.getBrandedColor(MyChartManager.applicationContext, IPETheme.BrandedColor.TINT_COLOR);
        return String.format("<font color=\"#%06X\">%s</font>", color & 0xFFFFFF, TextUtils.htmlEncode(title));
    }

    /**
     * The biometric login token becomes the user's current device-login (passcode) token.
     */
    public static void updateBiometricTokenAndSyncWithPasscodeToken(String epicUserId) {
        orgData(sOrgId).edit().putString(KEY_BIOMETRIC_TOKEN + epicUserId, getDeviceLoginToken(epicUserId)).apply();
    }

    /**
     * @param cipher the keystore cipher the biometric prompt unlocked; null gives no token
     */
    public static String getDeviceBiometricLoginToken(String epicUserId, Cipher cipher) {
        return cipher != null ? orgData(sOrgId).getString(KEY_BIOMETRIC_TOKEN + epicUserId, null) : null;
    }

    /**
     * A branded app supports its own organization; the others every organization of the phonebook.
     */
    public static boolean isOrgSupported(String orgId) {
        if (MyChartManager.isBrandedApp()) {
            return MyChartManager.getApplicationKey().equalsIgnoreCase(orgId);
        }
        Phonebook phonebook = PhonebookManager.getLoadedPhonebook();
        if (phonebook != null) {
            for (WebServer server : phonebook.getWebServers()) {
                if (server.getOrgId().equalsIgnoreCase(orgId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The login preference saved under the identifier, else the identifier itself.
     */
    public static String resolveLink(String identifier) {
        return orgSettings(sOrgId).getString(identifier, identifier);
    }

    /**
     * This device's id, made once.
     */
    public static String getDeviceId() {
        String deviceId = PreferencesUtil.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PreferencesUtil.putString(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static void setDeviceLoginUsername(String username) {
        orgData(sOrgId).edit().putString(KEY_DEVICE_LOGIN_USERNAME + userId(), username).apply();
    }

    public static void saveDeviceLoginSettings(Context context) {
        orgSettings(sOrgId).edit().putBoolean(KEY_DEVICE_LOGIN_ENABLED, true).apply();
    }

    public static void setDeviceLoginToken(String token) {
        orgData(sOrgId).edit().putString(KEY_DEVICE_LOGIN_TOKEN + userId(), token).apply();
    }

    /**
     * Null unless device login is turned on for the org and a token is stored for the user.
     */
    public static String getDeviceLoginToken(String epicUserId) {
        if (!orgSettings(sOrgId).getBoolean(KEY_DEVICE_LOGIN_ENABLED, false)) {
            return null;
        }
        return orgData(sOrgId).getString(KEY_DEVICE_LOGIN_TOKEN + epicUserId, null);
    }

    public static String getDeviceTokenLoginUsername(String epicUserId) {
        return orgData(sOrgId).getString(KEY_DEVICE_LOGIN_USERNAME + epicUserId, null);
    }

    /**
     * Keeps the user's username for device login, and as the saved username when asked.
     */
    public static void storeCredentials(String epicUserId, String username, boolean shouldCallApi) {
        SharedPreferences.Editor editor = orgData(sOrgId).edit().putString(KEY_DEVICE_LOGIN_USERNAME + epicUserId, username);
        if (shouldCallApi) {
            editor.putString(KEY_SAVED_USERNAME, username);
        }
        editor.apply();
    }

    public static void setPreferredLogin(String loginMethod) {
        orgSettings(sOrgId).edit().putString(KEY_PREFERRED_LOGIN, loginMethod).apply();
    }

    /**
     * Turns device login off for the org and forgets the user's device-login data.
     */
    public static void resetDeviceLogin() {
        orgSettings(sOrgId).edit().remove(KEY_DEVICE_LOGIN_ENABLED).apply();
        orgData(sOrgId).edit().remove(KEY_DEVICE_LOGIN_USERNAME + userId()).remove(KEY_DEVICE_LOGIN_TOKEN + userId())
                .remove(KEY_BIOMETRIC_TOKEN + userId()).apply();
    }

    public static String getSavedUsername() {
        return orgData(sOrgId).getString(KEY_SAVED_USERNAME, null);
    }

    public static void setLoginPreference(String key, String value) {
        orgSettings(sOrgId).edit().putString(key, value).apply();
    }

    /**
     * Checks a passcode against the one saved as login preference "Passcode" for the org; the
     * username must be one device login was turned on for.
     */
    public static int tryPasscodeLogin(Context context, String username, String passcode) {
        String saved = orgSettings(sOrgId).getString(KEY_PASSCODE, null);
        boolean knownUser = orgData(sOrgId).getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().startsWith(KEY_DEVICE_LOGIN_USERNAME) && e.getValue().equals(username));
        if (saved == null || !knownUser || !orgSettings(sOrgId).getBoolean(KEY_DEVICE_LOGIN_ENABLED, false)) {
            return PASSCODE_LOGIN_NOT_SET;
        }
        return saved.equals(passcode) ? PASSCODE_LOGIN_OK : PASSCODE_LOGIN_WRONG;
    }
}
