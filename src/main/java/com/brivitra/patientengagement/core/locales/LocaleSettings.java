package com.brivitra.patientengagement.core.locales;

import android.content.Context;

import com.brivitra.patientengagement.core.R;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The languages a server offers.
 */
public class LocaleSettings {
    private final List<PELocale> supportedLocales;

    public LocaleSettings(List<PELocale> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }

    /**
     * The offered languages, named in the context's language, with the offline warning first
     * when asked for.
     */
    public String getSummary(Context context, boolean shouldShowOfflineWarning) {
        Locale shownIn = context.getResources().getConfiguration().getLocales().get(0);
        String names = supportedLocales.stream().map(l -> l.getLocale().getDisplayName(shownIn)).collect(Collectors.joining(", "));
        String summary = context.getString(R.string.wp_core_locale_settings_summary, names);
        return shouldShowOfflineWarning ? context.getString(R.string.wp_core_locale_settings_offline) + " " + summary : summary;
    }
}
