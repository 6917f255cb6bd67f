/*
 * Declares account-management and community-link actions: whether they are enabled or linked,
 * launching the manage screen, opening a community URL, and building an Intent for a community
 * update in one of the contexts the enum lists.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * Each constant wraps one DeepLinkFeatureIdentifier returned by getValue; for example
     * MEDICATION.getValue() yields DeepLinkFeatureIdentifier.MEDICATIONS, and MANAGEMYACCOUNT
     * yields COMMUNITY_MANAGE_LINKED.
     */
    enum CommunityUpdateContext {
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);

        CommunityUpdateContext(DeepLinkFeatureIdentifier communityUpdateContextURL) {
            this.communityUpdateContextURL = communityUpdateContextURL;
        }
        public DeepLinkFeatureIdentifier getValue() {
            return communityUpdateContextURL;
        }
        private DeepLinkFeatureIdentifier communityUpdateContextURL;
    }

    boolean isManageAccountEnabled();

    void launchManageAccount(Context context);

    Intent buildCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext componentContext);

    boolean isCommunityLinked();

    void openCommunityUrl(String url);
}
