/*
 * A person who is a patient, adding the getWPRID string identifier.
 */
package com.brivitra.patientengagement.core.session;

public interface IPEPatient extends IPEPerson {
    String getWPRID();
}
