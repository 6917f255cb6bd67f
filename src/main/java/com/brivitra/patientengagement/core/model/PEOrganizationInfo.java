/*
 * Holds an organization's link type as a plain int code; OrganizationLinkType names the known
 * codes, Dxr being 1, and getValue gives the int to store or compare against
 * getOrganizationLinkType.
 */
package com.brivitra.patientengagement.core.model;

public class PEOrganizationInfo implements IOrganizationInfo {
    public enum OrganizationLinkType {
        Dxr(1);

        private final int value;

        OrganizationLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final int organizationLinkType;

    public PEOrganizationInfo(int organizationLinkType) {
        this.organizationLinkType = organizationLinkType;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }
}
