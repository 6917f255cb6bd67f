/*
 * Declares test-result queries, title and header strings, a Bundle builder, and fragment factories
 * at patient and encounter scope.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface ITestResultsComponentAPI extends IComponentAPI {

    boolean hasTestResults(PatientContext patientContext, String data);

    ComponentAccessResult getTestResultsAccess(PatientContext patientContext);

    ComponentAccessResult checkTestResultsAccess(PatientContext patientContext);

    String getResultsTitle();

    String getResultsHeader();

    /**
     * The raw List of results fixes no element type, so any list compiles here.
     */
    Bundle buildResultsBundle(PatientContext patientContext, Context context, String data, List results);

    String getResultsSubtitle();

    Fragment createResultsListFragment(PatientContext patientContext, String data);

    /**
     * Takes a resultId that the patient-level list factory above does not take.
     */
    Fragment createTestResultDetailFragment(PatientContext patientContext, String resultId, String data);

    /**
     * This factory and createEncounterResultsFragment share one signature, so picking the wrong
     * one still compiles.
     */
    Fragment createTestResultsFragment(EncounterContext encounterContext, String data);

    Fragment createEncounterResultsFragment(EncounterContext encounterContext, String data);
}
