package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * The branding in use: the one last loaded from an organization's server.
 */
public class ThemeUtil {
    private static IPETheme sTheme;
    private static String sThemeOrgId;

    /**
     * Null until a branding has loaded.
     */
    public static IPETheme getTheme() {
        return sTheme;
    }

    static void setTheme(String orgId, IPETheme theme) {
        sThemeOrgId = orgId;
        sTheme = theme;
    }

    /**
     * Forgets the branding when it is the org's.
     */
    public static void clearTheme(String orgId) {
        if (orgId.equals(sThemeOrgId)) {
            setTheme(null, null);
        }
    }
}
