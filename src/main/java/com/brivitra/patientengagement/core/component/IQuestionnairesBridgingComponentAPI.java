package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {
    /**
     * Null when the patient has no access to questionnaires.
     */
    Intent createQuestionnairesIntent(PatientContext patientContext, Context context, String id, String hnoIdentifier, String customMessage);
}
