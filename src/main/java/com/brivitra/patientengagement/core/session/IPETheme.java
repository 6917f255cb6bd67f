/*
 * Theme that resolves a branded colour int, tint or background, using a Context.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.ColorInt;

public interface IPETheme {
    enum BrandedColor {
        TINT_COLOR,
        BACKGROUND_COLOR
    }

    @ColorInt
    int getBrandedColor(Context context, BrandedColor brandedColor);
}
