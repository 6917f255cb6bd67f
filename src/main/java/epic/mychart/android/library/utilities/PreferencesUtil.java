/*
 * Wraps one private SharedPreferences file, looked up again on every call, with typed getters that
 * return the caller's default for a missing key and setters that each commit a single change
 * through apply().
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's key/value store: SharedPreferences file "_sys". PreferenceUtils and
 * SharedPreferenceUtil are other names for it.
 */
public class PreferencesUtil {

    private static SharedPreferences getPreferences() {
        // MyChartManager.applicationContext must be set before any method here runs; if it is
        // null, this line throws NullPointerException.
        return MyChartManager.applicationContext.getSharedPreferences("_sys", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, @Nullable String value) {
        // A null value removes the key, as SharedPreferences.Editor treats putString(key, null)
        // like remove(key).
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A fresh mutable copy; empty when the key is missing.
     */
    public static Set<String> getStringSet(String key) {
        // The copy is needed because Android forbids changing the set that getStringSet returns.
        return new HashSet<>(getPreferences().getStringSet(key, Collections.emptySet()));
    }

    public static void putStringSet(String key, Set<String> values) {
        // The stored set is copied, so later changes to the caller's set do not alter what was
        // saved.
        getPreferences().edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
