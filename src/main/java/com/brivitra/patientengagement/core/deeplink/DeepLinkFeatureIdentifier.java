/*
 * Seven plain feature constants with no fields, values or methods attached.
 */
package com.brivitra.patientengagement.core.deeplink;

public enum DeepLinkFeatureIdentifier {
    ALLERGIES,
    HEALTH_ISSUES,
    APPOINTMENTS,
    TEST_RESULTS,
    MEDICATIONS,
    COMMUNITY_MANAGE_LINKED,
    HEALTH_LINKS
}
