/*
 * Single-constant enum; IDeepLink.getOptions returns a collection holding these.
 */
package com.brivitra.patientengagement.core.deeplink;

public enum DeepLinkOption {
    SwitchPersonContext
}
