package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.List;

/**
 * The loaded phonebook. The list is kept by reference, so entries added to it later show here.
 */
public class LoadPhonebookEntriesResponse {
    private final List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries;

    public LoadPhonebookEntriesResponse(List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries, boolean loadedPreloginCustomStrings) {
        this.phonebookEntries = phonebookEntries;
    }

    public List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries() {
        return phonebookEntries;
    }
}
