/*
 * Declares education content for a patient or a single encounter: fragment factories, a Bundle
 * builder keyed by appointment id, and three access queries returning ComponentAccessResult.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IEducationComponentAPI extends IComponentAPI {
    Fragment createEducationFragment(PatientContext patientContext, String callingContext);

    Bundle buildEducationArgs(PatientContext patientContext, String appointmentId);

    Fragment createEncounterEducationFragment(EncounterContext encounterContext, String callingContext, Boolean detailsOnly);

    ComponentAccessResult checkEducationAccess(PatientContext patientContext);

    ComponentAccessResult getEducationAccess(PatientContext context);

    ComponentAccessResult getEncounterEducationAccess(EncounterContext context);

    /**
     * Builds a web view for one topic; topicId and topicType name the topic, while skinName,
     * showToolBar, the button style and the brand privacy string set how it is presented.
     */
    MyChartWebViewFragment createEducationWebView(PatientContext patientContext, String callingContext, String topicId, String topicType, String skinName, boolean showToolBar, MyChartWebViewFragment.ButtonStyle buttonDrawableStyle, String brandNamePrivacyString);
}
