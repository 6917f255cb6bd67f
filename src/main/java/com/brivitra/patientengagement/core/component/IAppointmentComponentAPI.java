/*
 * Declares how an Intent for the appointment screen is built from a patient context, the calling
 * Android context and a navigation URL, with an overload that also takes a cookie map string.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IAppointmentComponentAPI extends IComponentAPI {
    interface IAppointmentProvider {
    }

    Intent buildAppointmentIntent(PatientContext context, Context callingContext, String navigationCanonicalUrl);

    Intent buildAppointmentIntent(PatientContext context, Context callingContext, String navigationCanonicalUrl, String navigationCookieMapString);

}
