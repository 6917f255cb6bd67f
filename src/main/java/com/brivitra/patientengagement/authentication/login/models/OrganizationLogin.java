/*
 * Pairs the phonebook entry a login targets with the kind of its most recent attempt. The entry is
 * fixed at construction, while the attempt type is set as attempts happen.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

/**
 * The organization a login is made to, with the kind of the last attempt.
 */
public class OrganizationLogin {

    public enum LoginAttemptType {
        UsernamePassword,
        Biometric,
        Passcode,
        Token,
        OAuthToken
    }

    private final IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
    /**
     * Null until setLastAttemptType is first called.
     */
    private LoginAttemptType lastAttemptType;

    public OrganizationLogin(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        this.phonebookEntry = phonebookEntry;
    }

    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() {
        return phonebookEntry;
    }

    public void setLastAttemptType(LoginAttemptType lastAttemptType) {
        this.lastAttemptType = lastAttemptType;
    }
}
