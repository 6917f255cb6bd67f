/*
 * Callback for an image load: success gets a possibly null drawable, failure only the data source.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

public interface IImageLoaderListener {
    void onImageLoaded(@Nullable BitmapDrawable bitmapDrawable, IImageDataSource dataSource);

    void onImageLoadFailed(IImageDataSource dataSource);
}
