/*
 * Declares factories for questionnaire fragments at patient and encounter scope, builders for
 * MyChartWebArgs from a patient and a list of encounters, and four access checks. Three of these
 * checks take a PatientContext, one of them with an extra type string, and the fourth takes an
 * EncounterContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public interface IQuestionnairesComponentAPI extends IComponentAPI {

    Fragment createQuestionnaireFragment(PatientContext patientContext, Context context);

    Fragment createQuestionnaireDetailFragment(PatientContext patientContext, Context context, String data);

    Fragment createEncounterQuestionnaireFragment(EncounterContext encounterContext, Context context, String data);

    /**
     * The raw ArrayList of encounters fixes no element type, so the compiler cannot catch a list
     * of the wrong elements.
     */
    MyChartWebArgs buildWebArgs(PatientContext patientContext, ArrayList encounters);

    /**
     * Has the same signature as buildWebArgs, so passing identical arguments to either compiles,
     * and the chosen method decides which args are built.
     */
    MyChartWebArgs buildEncounterWebArgs(PatientContext patientContext, ArrayList encounters);

    /**
     * Unlike the two single-argument patient checks below, this one also takes a type string.
     */
    ComponentAccessResult getQuestionnaireAccess(PatientContext patientContext, String type);

    ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext);

    ComponentAccessResult getQuestionnaireListAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterQuestionnaireAccess(EncounterContext encounterContext);
}
