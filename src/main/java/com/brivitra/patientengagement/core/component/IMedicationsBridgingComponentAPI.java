/*
 * Declares whether medications bridging is enabled and a factory for its fragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {
    boolean isBridgingEnabled();

    Fragment createBridgingFragment();
}
