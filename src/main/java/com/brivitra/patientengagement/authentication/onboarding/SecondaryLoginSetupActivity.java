/*
 * Offers one choice before finishing: turning on biometrics through the MyChartRef component API,
 * or skipping. Turning on waits for the enable request and reports its outcome. Skip and the back
 * key report true at once without any request. The result goes out as a broadcast just before the
 * activity finishes.
 */
package com.brivitra.patientengagement.authentication.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * Secondary-login setup step of the login: turns on passcode login for this device, or skips it.
 * Ends with ACTION_SECONDARY_LOGIN_SETUP_COMPLETE; only a failed setup reports false.
 */
public class SecondaryLoginSetupActivity extends AppCompatActivity {

    public static Intent makeIntent(Context context) {
        return new Intent(context, SecondaryLoginSetupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_secondary_login_setup_activity);
        // The registry returns null unless an IMyChartRefComponentAPI is registered under
        // MyChartRef, and the turn-on handler calls it unchecked.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        // Only the enable request's failure callback produces false, so a receiver cannot tell a
        // skip from a successful enable by this extra alone.
        findViewById(R.id.wp_secondary_login_turn_on).setOnClickListener(v -> myChartRef.enableBiometrics(new IOnboardingComponentAPI.IOnEnableBiometricsListener() {
            @Override
            public void onSucceeded() {
                finishStep(true);
            }

            @Override
            public void onFailed() {
                finishStep(false);
            }
        }));
        findViewById(R.id.wp_secondary_login_skip).setOnClickListener(v -> finishStep(true));
    }

    @Override
    public void onBackPressed() {
        finishStep(true);
    }

    /**
     * The broadcast goes out before finish(), so the result is sent while the activity closes.
     */
    private void finishStep(boolean complete) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", complete);
        BroadcastManager.sendBroadcast(this, intent);
        finish();
    }
}
