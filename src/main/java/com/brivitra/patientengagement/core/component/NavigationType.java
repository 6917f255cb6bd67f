/*
 * Declares no constants, so null is the only value this type can hold.
 */
package com.brivitra.patientengagement.core.component;

public enum NavigationType {
}
