package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's language: the languages the organization's server offers (loaded with its custom
 * strings), the device's language and the user's override (preference "Preference_Locale_Override",
 * a language tag).
 */
public class LocaleUtil {
    private static final String KEY_LOCALE_OVERRIDE = "Preference_Locale_Override";

    private static String sServerLocalesOrgId;
    private static List<PELocale> sServerLocales;

    /**
     * The languages the org's server offers, in its order of preference.
     */
    public static void onServerLocalesLoaded(String orgId, List<String> languageTags) {
        sServerLocalesOrgId = orgId;
        sServerLocales = new ArrayList<>();
        for (String tag : languageTags) {
            sServerLocales.add(new PELocale(Locale.forLanguageTag(tag)));
        }
    }

    /**
     * Another org's languages no longer apply.
     */
    public static void onPhonebookEntrySelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry entry) {
        if (!entry.getOrgId().equals(sServerLocalesOrgId)) {
            sServerLocalesOrgId = null;
            sServerLocales = null;
        }
    }

    public static boolean hasLocaleOverride() {
        return !PreferencesUtil.getString(KEY_LOCALE_OVERRIDE, "").isEmpty();
    }

    /**
     * True when the server offers the device's language, or no server languages are loaded.
     */
    public static Boolean isDeviceLocaleSupported(Context context) {
        return sServerLocales == null || findServerLocale(context.getResources().getConfiguration().getLocales().get(0)) != null;
    }

    public static PELocale getCurrentLocale() {
        return hasLocaleOverride() ? getLocaleOverride() : getSupportedLocale();
    }

    /**
     * The server's first language; null when none is loaded.
     */
    public static PELocale getFallbackLocaleOrNull() {
        return sServerLocales == null || sServerLocales.isEmpty() ? null : sServerLocales.get(0);
    }

    public static PELocale getPatientLocale() {
        return getCurrentLocale();
    }

    /**
     * The device's language when the server offers it, else the server's fallback.
     */
    public static PELocale getSupportedLocale() {
        PELocale device = PELocale.getDefaultLocale();
        if (sServerLocales == null) {
            return device;
        }
        PELocale supported = findServerLocale(device.getLocale());
        return supported != null ? supported : getFallbackLocale();
    }

    public static PELocale getFallbackLocale() {
        PELocale fallback = getFallbackLocaleOrNull();
        return fallback != null ? fallback : PELocale.getDefaultLocale();
    }

    public static PELocale getLocale() {
        return getCurrentLocale();
    }

    public static PELocale getLocaleOverride() {
        return hasLocaleOverride() ? new PELocale(Locale.forLanguageTag(PreferencesUtil.getString(KEY_LOCALE_OVERRIDE, ""))) : PELocale.getDefaultLocale();
    }

    public static LocaleSettings getServerLocaleSettings() {
        return sServerLocales != null ? new LocaleSettings(sServerLocales) : null;
    }

    /**
     * Applies the user's language override to the app's resources.
     */
    public static void updateLocale(Context context) {
        if (!hasLocaleOverride()) {
            return;
        }
        Locale locale = getLocaleOverride().getLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static PELocale findServerLocale(Locale locale) {
        for (PELocale serverLocale : sServerLocales) {
            if (serverLocale.getLocale().getLanguage().equals(locale.getLanguage())) {
                return serverLocale;
            }
        }
        return null;
    }
}
