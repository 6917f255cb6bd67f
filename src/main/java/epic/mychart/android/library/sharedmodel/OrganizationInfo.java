/*
 * Records which organization a record comes from: its id, whether it is external, and the link
 * type required by IOrganizationInfo.
 */
package epic.mychart.android.library.sharedmodel;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import java.io.Serializable;

/**
 * The organization a record comes from.
 */
public class OrganizationInfo implements IOrganizationInfo, Serializable {
    /**
     * Set only through the setters; neither constructor fills them.
     */
    private String organizationId;
    private boolean external;
    private int organizationLinkType;

    public OrganizationInfo() {
    }

    public OrganizationInfo(IOrganizationInfo info) {
        // The copy takes the link type from info; id and external stay at their defaults until
        // set.
        organizationLinkType = info.getOrganizationLinkType();
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }
}
