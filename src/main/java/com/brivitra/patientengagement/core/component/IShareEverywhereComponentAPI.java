/*
 * Declares a share fragment factory and its access check, both keyed by PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IShareEverywhereComponentAPI extends IComponentAPI {

    Fragment createShareFragment(PatientContext patientContext);

    ComponentAccessResult getShareAccess(PatientContext patientContext);
}
