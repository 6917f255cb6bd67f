/*
 * Declares care-team fragments for a whole patient or a single encounter, each paired with a
 * ComponentAccessResult access query; the factories take launch URL strings alongside the patient
 * or encounter context.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ICareTeamComponentAPI extends IComponentAPI {
    Fragment createCareTeamList(PatientContext patientContext, String selectedLaunchUrl);

    ComponentAccessResult getCareTeamAccess(PatientContext patientContext);

    Fragment createEncounterCareTeam(EncounterContext encounterContext, String featureLaunchUrl);

    ComponentAccessResult getEncounterCareTeamAccess(EncounterContext encounterContext);

    Fragment createCareTeamFragment(EncounterContext encounterContext, String featureLaunchUrl, String url);
}
