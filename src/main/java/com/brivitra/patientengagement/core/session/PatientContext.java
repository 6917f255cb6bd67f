package com.brivitra.patientengagement.core.session;

/**
 * A patient seen by a user of an organization.
 */
public class PatientContext extends UserContext {
    private final IPEPatient patient;

    public PatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        super(organization, user);
        this.patient = patient;
    }

    public IPEPatient getPatient() {
        return patient;
    }
}
