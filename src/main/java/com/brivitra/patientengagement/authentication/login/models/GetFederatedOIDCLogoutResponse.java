/*
 * Holds a single string, mobileLogoutUrl, with a getter and no setter.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class GetFederatedOIDCLogoutResponse {
    private String mobileLogoutUrl;

    public String getMobileLogoutUrl() {
        return mobileLogoutUrl;
    }
}
