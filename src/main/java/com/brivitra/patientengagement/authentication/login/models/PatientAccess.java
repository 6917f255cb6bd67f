package com.brivitra.patientengagement.authentication.login.models;

import java.util.List;

/**
 * One patient record the logged-in user may see: the user's own, or one reached by proxy.
 */
public class PatientAccess {
    private String accountId;
    private String name;
    private String encryptedIdentifier;
    private List<String> securityPoints;

    /**
     * The user's own access.
     */
    public PatientAccess(AuthenticateResponse response) {
        accountId = response.getAccountId();
        name = response.getName();
        securityPoints = response.getSecurityPoints();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    /**
     * The server's identifier of a proxy access; null for the user's own.
     */
    public String getEncryptedIdentifier() {
        return encryptedIdentifier;
    }

    public List<String> getSecurityPoints() {
        return securityPoints;
    }
}
