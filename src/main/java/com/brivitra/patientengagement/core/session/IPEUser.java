package com.brivitra.patientengagement.core.session;

public interface IPEUser extends IPEPerson {
    /**
     * The user's own patient record; null when the user is not a patient.
     */
    IPEPatient getPatient();
}
