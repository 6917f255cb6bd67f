/*
 * Declares access checks and fragment factories for problem list and problem detail screens.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IProblemListComponentAPI extends IComponentAPI {

    /**
     * Checks access at patient scope, whereas getProblemListAccess below checks it for a single
     * encounter.
     */
    ComponentAccessResult checkProblemAccess(PatientContext patientContext);

    ComponentAccessResult getProblemListAccess(EncounterContext encounterContext);

    /**
     * Create a problemList Fragment
     */
    Fragment createProblemListFragment(EncounterContext encounterContext, String data);

    /**
     * Takes the same arguments as the list factory but returns the detail fragment.
     */
    Fragment createProblemDetailFragment(EncounterContext encounterContext, String data);
}
