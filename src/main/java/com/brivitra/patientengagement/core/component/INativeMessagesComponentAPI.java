/*
 * Declares one factory that builds a messaging Intent from a patient context and a message
 * provider.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface INativeMessagesComponentAPI extends IComponentAPI {
    Intent createMessagesIntent(final PatientContext patientContext, final Context context, final  IMessagingComponentAPI.IMessageProvider messageProvider);
}
