/*
 * Empty Serializable class carrying no state of its own.
 */
package com.brivitra.patientengagement.core.session;

import java.io.Serializable;

public class EncounterContext implements Serializable {
}
