/*
 * Declares messaging: access queries for a patient or an encounter, web-view fragment factories,
 * and builders of argument Bundles. The builders and factories come as overloads, each adding one
 * targeting detail: a subject, an HLS flag with recipient JSON, a list of extra arguments, a
 * recipient organization id, or a provider described by IMessageProvider.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;
import java.util.List;

public interface IMessagingComponentAPI extends IComponentAPI {
    Bundle buildMessagingArgs(PatientContext patientContext, String callingContext);

    /**
     * The fullest builder, taking the subject together with the HLS flag and a JSON string of
     * message recipients.
     */
    Bundle buildMessagingArgsWithFlag(PatientContext patientContext, String callingContext, String subject, boolean isHLSEnabled, String messageRecipientJson);

    Bundle buildMessagingArgsWithSubject(PatientContext patientContext, String callingContext, String subject);

    Bundle buildMessagingArgsForList(PatientContext patientContext, List extraArgs);

    MyChartWebViewFragment createMessagingView(PatientContext patientContext, Context callingContext);

    MyChartWebViewFragment createMessagingFragment(PatientContext patientContext, Context applicationContext);

    MyChartWebViewFragment createMessagingWebViewWithFlag(PatientContext patientContext, Context callingContext, boolean isHLSEnabled);

    Bundle buildMessagingArgsForSubject(PatientContext patientContext, String callingContext, String subject);

    /**
     * Takes its target from an IMessageProvider instead of a calling-context string.
     */
    Bundle buildMessagingArgsForProvider(PatientContext patientContext, IMessageProvider provider);

    ComponentAccessResult getMessagingAccess(PatientContext patientContext);

    MyChartWebViewFragment createEncounterMessagingWebView(EncounterContext encounterContext, Context context, String cid);

    ComponentAccessResult getEncounterMessagingAccess(EncounterContext encounterContext);

    MyChartWebViewFragment createMessagingWebView(PatientContext patientContext, Context applicationContext, boolean isHLSEnabled);

    MyChartWebViewFragment createMessagingWebViewForRecipient(PatientContext patientContext, Context applicationContext, String orgCID);

    MyChartWebViewFragment createMessagingWebViewForProvider(PatientContext patientContext, Context applicationContext, IMessageProvider provider);

    /**
     * Describes a provider a message can be addressed to: name, id, PCP type and flag, photo URL,
     * out-of-contact end date, its organization, and whether its id is encrypted.
     */
    interface IMessageProvider {
        String getName();

        String getId();

        String getPcpType();

        boolean isPcp();

        PEOrganizationInfo getPEOrganizationForMessage();

        boolean isIdEncrypted();

        Date getOutOfContactEndDate();

        String getPhotoUrl();
    }
}
