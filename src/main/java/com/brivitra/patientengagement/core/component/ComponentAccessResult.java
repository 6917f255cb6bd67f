/*
 * Five plain constants, from ACCESS_ALLOWED to UNKNOWN_ERROR, with no fields.
 */
package com.brivitra.patientengagement.core.component;

public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    UNKNOWN_ERROR
}
