/*
 * Serializable wrapper around a java.util.Locale; getDefaultLocale reads the default locale at
 * each call, so earlier instances keep the old one.
 */
package com.brivitra.patientengagement.core.locales;

import java.io.Serializable;
import java.util.Locale;

public class PELocale implements Serializable {
    private final Locale locale;

    public PELocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The device's locale.
     */
    public static PELocale getDefaultLocale() {
        return new PELocale(Locale.getDefault());
    }

    public Locale getLocale() {
        return locale;
    }
}
