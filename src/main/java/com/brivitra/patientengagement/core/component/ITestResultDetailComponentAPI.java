/*
 * Declares an access check and an Intent factory for test-result detail, each taking an
 * IOrganizationInfo.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ITestResultDetailComponentAPI extends IComponentAPI {

    ComponentAccessResult getTestResultAccess(PatientContext patientContext, IOrganizationInfo organizationInfo);

    /**
     * Takes nine positional arguments, five of them Strings or nullable context objects. Arguments
     * of the same type can be swapped without a compile error, so callers must keep this exact
     * order.
     */
    Intent createTestResultIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String resultId, String displayDate, IOrganizationInfo organizationInfo, String sharesEverywhereId, String sharesEverywhereText, boolean showAskAQuestion);
}
