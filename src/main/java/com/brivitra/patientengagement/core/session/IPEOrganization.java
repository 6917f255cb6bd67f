package com.brivitra.patientengagement.core.session;

public interface IPEOrganization {
    boolean isFeatureAvailable(SupportedFeature feature);

    String getOrgId();

    /**
     * Same as getOrgId().
     */
    default String getIdentifier() {
        return getOrgId();
    }

    /**
     * Base URL of the organization's server; web pages are resolved against it.
     */
    String getUrl();
}
