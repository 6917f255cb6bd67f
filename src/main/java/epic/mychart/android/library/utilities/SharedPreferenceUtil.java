/*
 * Every call passes straight to PreferencesUtil, so values written here are the same ones
 * PreferencesUtil's own callers read; only getBoolean fixes a default for the caller.
 */
package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Another name of {@link PreferencesUtil}, as the Kotlin callers use it.
 */
public class SharedPreferenceUtil {

    /**
     * False when the key is missing.
     */
    public static boolean getBoolean(String key) {
        // A missing key and a stored false give the same answer, so callers cannot tell the two
        // apart.
        return PreferencesUtil.getBoolean(key, false);
    }

    public static String getString(String key, String defaultValue) {
        return PreferencesUtil.getString(key, defaultValue);
    }

    public static void setString(String key, @Nullable String value) {
        PreferencesUtil.putString(key, value);
    }

    public static Set<String> getStringSet(String key) {
        return PreferencesUtil.getStringSet(key);
    }

    public static void setStringSet(String key, Set<String> values) {
        PreferencesUtil.putStringSet(key, values);
    }

    public static void remove(String key) {
        PreferencesUtil.remove(key);
    }
}
