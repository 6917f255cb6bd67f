/*
 * Features that IPEOrganization.isFeatureAvailable can be asked about, one constant each.
 */
package com.brivitra.patientengagement.core.session;

public enum SupportedFeature {
    MARK_HMTOPIC_COMPLETE,
    HOME_PAGE,
    PATIENT_ACCESS_UPDATES,
    TWO_FACTOR_INFO_FOR_LOGIN,
    REMOTE_PROXY_ACCESS,
    OIDC_FEDERATED_LOGOUT
}
