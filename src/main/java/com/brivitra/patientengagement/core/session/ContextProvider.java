package com.brivitra.patientengagement.core.session;

/**
 * Process-wide holder of the current organization context; builds user and patient contexts.
 */
public class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    private volatile OrganizationContext organizationContext;

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public static ContextProvider get() {
        return getInstance();
    }

    /**
     * Null until the login host sets it (after the initial login).
     */
    public OrganizationContext getOrganizationContext() {
        return organizationContext;
    }

    public void setOrganizationContext(OrganizationContext organizationContext) {
        this.organizationContext = organizationContext;
    }

    /**
     * Null when there is no session, i.e. the organization or the user is null.
     */
    public UserContext getUserContext(IPEOrganization organization, IPEUser user) {
        return organization == null || user == null ? null : new UserContext(organization, user);
    }

    public PatientContext getPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        return organization == null || user == null || patient == null ? null : new PatientContext(organization, user, patient);
    }
}
