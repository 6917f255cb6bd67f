package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.util.Log;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.Serializable;

/**
 * An unexpected web-service failure at an organization, kept as plain text so it can ride along
 * on an intent.
 */
public class ReportableIssue implements Serializable {
    private final String orgId;
    private final String errorType;
    private final String message;

    public ReportableIssue(IAuthenticationComponentAPI.IPhonebookEntry entry, WebServiceFailedException exception, Context context) {
        orgId = entry.getOrgId();
        errorType = String.valueOf(exception.getErrorType());
        message = exception.getMessage();
    }

    /**
     * Reports the issue to the log.
     */
    public void send() {
        Log.e("ReportableIssue", "org " + orgId + ": " + errorType + " " + message);
    }
}
