/*
 * Declares the billing component: patient access queries, factories for web-view fragments showing
 * billing, billing accounts, billing help and patient estimates, and builders of argument Bundles
 * for billing and payment screens keyed by an appointment id.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface IBillingComponentAPI extends IComponentAPI {
    ComponentAccessResult checkBillingAccess(PatientContext patientContext);

    ComponentAccessResult getBillingAccess(PatientContext patientContext);

    MyChartWebViewFragment createBillingFragment(Context context);

    MyChartWebViewFragment createBillingAccountsFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment createBillingHelpFragment(Context context);

    Bundle buildBillingArgs(Context context, String appointmentId, PatientContext patientContext, List extra);

    /**
     * Unlike buildBillingArgs, this builder takes no PatientContext, only the context, appointment
     * id and extra list.
     */
    Bundle buildPaymentArgs(Context context, String appointmentId, List extra);



    MyChartWebViewFragment createPatientEstimatesFragment(final Context context, final PatientContext patientContext);
}
