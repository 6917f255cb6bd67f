/*
 * Declares the onboarding contract: a setter for the mid-login step list, intent factories for two
 * screens, and three listener interfaces that each report success or failure.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Onboarding component. The screens behind the two intents finish their step by broadcasting
 * the matching IAuthenticationComponentAPI#ACTION_..._COMPLETE action.
 */
public interface IOnboardingComponentAPI extends IComponentAPI {
    /**
     * updateMidLoginOnboardingSteps takes these as a List, so it can receive any subset in any
     * order, duplicates included.
     */
    enum MidLoginOnboardingSteps {
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME
    }

    void updateMidLoginOnboardingSteps(List<MidLoginOnboardingSteps> steps);

    Intent getSecondaryLoginSetupActivityIntent(Context context);

    Intent getOrgTermsConditionsActivityIntent(Context context);

    interface IOnEnableBiometricsListener {
        void onSucceeded();
        void onFailed();
    }

    interface IOnGetOrgTermsConditionsListener {
        void onSucceeded(String terms);
        void onFailed();
    }

    interface IOnAcceptOrgTermsConditionsListener {
        void onSucceeded();
        void onFailed();
    }
}
