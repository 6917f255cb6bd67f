package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.onboarding.OrgTermsConditionsActivity;
import com.brivitra.patientengagement.authentication.onboarding.SecondaryLoginSetupActivity;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's onboarding component: the screens of the mid-login steps, and the steps the
 * current login still has to go through.
 */
public class OnboardingComponentAPI implements IOnboardingComponentAPI {
    private List<MidLoginOnboardingSteps> _midLoginOnboardingSteps = new ArrayList<>();

    @Override
    public void updateMidLoginOnboardingSteps(List<MidLoginOnboardingSteps> steps) {
        _midLoginOnboardingSteps = new ArrayList<>(steps);
    }

    /**
     * The steps of the current login, in the order they run.
     */
    public List<MidLoginOnboardingSteps> getMidLoginOnboardingSteps() {
        return _midLoginOnboardingSteps;
    }

    @Override
    public Intent getSecondaryLoginSetupActivityIntent(Context context) {
        return SecondaryLoginSetupActivity.makeIntent(context);
    }

    @Override
    public Intent getOrgTermsConditionsActivityIntent(Context context) {
        return OrgTermsConditionsActivity.makeIntent(context);
    }
}
