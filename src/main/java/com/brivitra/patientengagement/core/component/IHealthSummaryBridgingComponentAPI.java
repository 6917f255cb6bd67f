/*
 * Component API whose only method builds a health summary Fragment from a Context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {
    Fragment createHealthSummaryFragment(Context context);
}
