package com.brivitra.patientengagement.core.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user signed in to an organization. Serializable so it can travel in intents and arguments,
 * as far as its organization and user are.
 */
public class UserContext implements Serializable {
    private final IPEOrganization organization;
    private final IPEUser user;

    public UserContext(IPEOrganization organization, IPEUser user) {
        this.organization = organization;
        this.user = user;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    public IPEUser getUser() {
        return user;
    }

    /**
     * The patients of this user: the user's own patient record, when the user has one.
     */
    public List<IPEPatient> getPatients() {
        List<IPEPatient> patients = new ArrayList<>();
        if (user != null && user.getPatient() != null) {
            patients.add(user.getPatient());
        }
        return patients;
    }
}
