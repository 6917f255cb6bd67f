/*
 * Declares to-do screens as plain Fragments or as MyChartWebViewFragment instances, two methods
 * that open to-do items directly, five access checks that each take only a PatientContext, and a
 * Bundle builder.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IToDoComponentAPI extends IComponentAPI {
    Fragment createToDoFragment(PatientContext patientContext, Context context, String itemId, String data);

    Fragment createToDoFragmentOptional(PatientContext patientContext, Context context, boolean flag);

    Fragment createToDoListFragment(PatientContext patientContext, Context context);

    Fragment createToDoHistoryFragment(PatientContext patientContext, Context context);

    /**
     * Returns the concrete web-view fragment type rather than a plain Fragment, so callers can
     * reach MyChartWebViewFragment members without a cast.
     */
    MyChartWebViewFragment createToDoWebFragment(PatientContext patientContext, Context context, String itemId, String data);

    Fragment createToDoDetailFragment(PatientContext patientContext, Context context);

    /**
     * Same as createToDoWebFragment but adds an int index.
     */
    MyChartWebViewFragment createToDoWebViewWithIndex(PatientContext patientContext, Context context, String itemId, String data, int index);

    /**
     * Returns void, so opening an item is done inside the implementation, and the caller receives
     * no fragment.
     */
    void openToDoItem(PatientContext patientContext, Context context, String itemId, String data, int index, int count);

    void openToDoInWeb(PatientContext patientContext, Context context, String itemId, String data, boolean flag);

    /**
     * All five access methods share this exact signature, so the compiler cannot catch a call to
     * the wrong one.
     */
    ComponentAccessResult getToDoAccess(PatientContext patientContext);

    ComponentAccessResult getToDoAccessStatus(PatientContext patientContext);

    ComponentAccessResult checkToDoAccess(PatientContext patientContext);

    ComponentAccessResult getToDoCountAccess(PatientContext patientContext);

    ComponentAccessResult getToDoSettingsAccess(PatientContext patientContext);

    Bundle buildToDoBundle(PatientContext patientContext, Context context, String itemId, String data, boolean flag);
}
