package epic.mychart.android.library.utilities;

/**
 * Another name of {@link PreferencesUtil}.
 */
public class PreferenceUtils {

    public static String getString(String key, String defaultValue) {
        return PreferencesUtil.getString(key, defaultValue);
    }

    public static void remove(String key) {
        PreferencesUtil.remove(key);
    }
}
