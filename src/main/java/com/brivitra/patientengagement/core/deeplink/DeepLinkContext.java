/*
 * Enum with a single constant, PushNotification, and no fields or methods.
 */
package com.brivitra.patientengagement.core.deeplink;

public enum DeepLinkContext {
    PushNotification
}
