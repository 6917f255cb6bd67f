/*
 * Declares a continuing-care fragment built for one encounter with a question string, plus access
 * queries at patient and encounter scope, each returning a ComponentAccessResult.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IContinuingCareComponentAPI extends IComponentAPI {
    Fragment createContinuingCareFragment(EncounterContext encounterContext, Context callingContext,  String question);

    ComponentAccessResult getPatientAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterAccess(EncounterContext encounterContext);


}
