package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

/**
 * The proxy accesses the server lists for the user (a JSON array).
 */
public class GetPatientAccessesResponse extends ArrayList<PatientAccess> {
}
