package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * An image from a drawable resource. The drawable is loaded once and mutated, so tinting it
 * does not change the shared resource.
 */
public class LocalImageDataSource implements IImageDataSource {
    private final Drawable drawable;

    public LocalImageDataSource(Context context, @DrawableRes int resId) {
        drawable = ContextCompat.getDrawable(context, resId).mutate();
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
