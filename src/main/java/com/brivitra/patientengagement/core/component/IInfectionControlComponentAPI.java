/*
 * Declares infection-control content: Views created under a parent fragment or activity, fragments
 * created from a patient context, optionally for a given organization id, and two access queries.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IInfectionControlComponentAPI extends IComponentAPI {
    /**
     * Both View factories take a phonebook entry, theme and LiveModel instead of a PatientContext;
     * they differ only in the kind of parent they receive.
     */
    View createInfectionControlView(Context callingContext, Fragment parentFragment, IAuthenticationComponentAPI.IPhonebookEntry entry, IPETheme theme, LiveModel liveModel);

    Fragment createInfectionControlFragment(PatientContext patientContext);

    View createInfectionControlViewForActivity(Context callingContext, FragmentActivity parentActivity, IAuthenticationComponentAPI.IPhonebookEntry entry, IPETheme theme, LiveModel liveModel);

    Fragment createInfectionControlFragmentForPatient(PatientContext patientContext, String orgId);

    ComponentAccessResult checkInfectionAccess(PatientContext patientContext);

    ComponentAccessResult getInfectionControlAccess(PatientContext patientContext);

}
