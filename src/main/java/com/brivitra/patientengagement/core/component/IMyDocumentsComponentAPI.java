/*
 * Declares how callers obtain document fragments and check document access.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMyDocumentsComponentAPI extends IComponentAPI {
    /**
     * Builds from an EncounterContext, while the list variant builds from a PatientContext.
     */
    Fragment createDocumentsFragment(EncounterContext encounterContext, Context context, String data, boolean isDetail);

    ComponentAccessResult getDocumentsAccess(PatientContext patientContext);

    Fragment createDocumentsListFragment(PatientContext patientContext, Context context);
}
