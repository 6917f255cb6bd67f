/*
 * Loads the organization's terms through the MyChartRef component API and lets the user accept or
 * decline them. Accept is enabled only after the terms arrive. A successful accept request
 * broadcasts true. Declining by button or back key tells the hosting application, when there is
 * one, and broadcasts false. Both exits go through finishStep, which sends the broadcast before
 * closing the screen.
 */
package com.brivitra.patientengagement.authentication.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * Organisation terms step of the login: shows the terms from the server; accepting stores the
 * acceptance on the server, declining ends the login. Ends with ACTION_TERMS_AND_CONDITIONS_COMPLETE.
 */
public class OrgTermsConditionsActivity extends AppCompatActivity {

    public static Intent makeIntent(Context context) {
        return new Intent(context, OrgTermsConditionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_org_terms_conditions_activity);
        ((TextView) findViewById(R.id.wp_org_terms_org)).setText(getIntent().getStringExtra("LogoURL"));
        TextView terms = findViewById(R.id.wp_org_terms_text);
        View accept = findViewById(R.id.wp_org_terms_accept);
        // getComponentAPI returns null unless an IMyChartRefComponentAPI is registered under
        // MyChartRef. Both the fetch and the accept handler use it unchecked, so that registration
        // must exist before this screen starts.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        myChartRef.fetchOrgTermsConditions(false, new IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener() {
            @Override
            public void onSucceeded(String text) {
                terms.setText(text);
                // This is the only place that enables the accept button. If the fetch fails, the
                // button keeps whatever state the layout gave it.
                accept.setEnabled(true);
            }

            @Override
            public void onFailed() {
                terms.setText(R.string.wp_org_terms_failed);
            }
        });

        accept.setOnClickListener(v -> myChartRef.acceptOrgTerms(new IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener() {
            @Override
            public void onSucceeded() {
                finishStep(true);
            }

            @Override
            public void onFailed() {
                // A failed accept only replaces the text with the failure message and leaves the
                // screen open, so the user can tap accept again or decline.
                terms.setText(R.string.wp_org_terms_failed);
            }
        }));
        findViewById(R.id.wp_org_terms_decline).setOnClickListener(v -> decline());
    }

    @Override
    public void onBackPressed() {
        decline();
    }

    private void decline() {
        IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
        // The host may be absent. The step still broadcasts false either way.
        if (host != null) {
            host.declineTermsAndConditions();
        }
        finishStep(false);
    }

    private void finishStep(boolean accepted) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", accepted);
        BroadcastManager.sendBroadcast(this, intent);
        finish();
    }
}
