/*
 * Declares a fragment factory for encounter medications and access queries at patient and
 * encounter scope, each returning a ComponentAccessResult.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI {
    Fragment createEncounterMedicationsFragment(EncounterContext encounterContext, String callingContext);

    ComponentAccessResult getMedicationsAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterMedicationsAccess(EncounterContext encounterContext);
}
