/*
 * Empty class with no fields or behaviour of its own.
 */
package com.brivitra.patientengagement.core.model;

public class LiveModel {
}
