/*
 * Declares a fragment factory and an access check for requests, both scoped to an
 * EncounterContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IRequestsComponentAPI extends IComponentAPI {

    Fragment createRequestsFragment(EncounterContext encounterContext, Context context, String data);

    ComponentAccessResult getRequestsAccess(EncounterContext encounterContext);
}
