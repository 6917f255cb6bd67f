package com.brivitra.patientengagement.core.model;

public interface IOrganizationInfo {
    /**
     * One of PEOrganizationInfo.OrganizationLinkType's values.
     */
    int getOrganizationLinkType();
}
