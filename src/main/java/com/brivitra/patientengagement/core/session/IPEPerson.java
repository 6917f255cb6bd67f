/*
 * Common person contract: photos arrive through an IImageLoaderListener, and security points are
 * checked by string name, as PrintUtil does.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

public interface IPEPerson {
    void getPhoto(Context context, boolean forceRefresh, IImageLoaderListener listener);

    boolean hasSecurityPoint(String securityPoint);
}
