package epic.mychart.android.library.utilities;

/**
 * Notification settings, kept per organization with the login settings.
 */
public class NotificationSettingsUtil {

    public static void setNotificationEnabled(String orgId, boolean enabled) {
        LoginPreferencesUtil.setNotificationsEnabled(orgId, enabled);
    }
}
