package com.brivitra.patientengagement.authentication.login.utilities;

/**
 * Keeps the SAML token of the current login and the federated logout URL the server gave for it.
 */
public class SamlSessionManager {
    private static String _samlToken;
    private static String _overrideExternalLogoutUrl;

    public static String getSamlToken() {
        return _samlToken;
    }

    public static void setSamlToken(String samlToken) {
        _samlToken = samlToken;
    }

    public static void setOverrideExternalLogoutUrl(String url) {
        _overrideExternalLogoutUrl = url;
    }
}
