/*
 * Runs the code-based two-factor step against the organization server through
 * GeneratedLoginWebServiceAPI. It reads the two-factor settings from the launching intent to label
 * and show the email and SMS choices. It uses the first user of the current organization context,
 * and wires send and verify buttons that each start a web service task. Each outcome is reported
 * by one broadcast carrying the complete and userCanceled flags, just before the activity
 * finishes. Enroll mode changes only the title.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * Two-factor step of the login: the server sends a code to the chosen destination and checks the
 * code the user enters. Ends with ACTION_TWO_FACTOR_COMPLETE.
 */
public class TwoFactorActivity extends AppCompatActivity {

    private static final String EXTRA_INFO = "TwoFactorActivity.Information";
    private static final String EXTRA_ENROLL_MODE = "TwoFactorActivity.EnrollMode";

    public static Intent makeIntent(Context context, IAuthenticationComponentAPI.ITwoFactorInformation info, boolean enrollMode) {
        return new Intent(context, TwoFactorActivity.class)
                .putExtra(EXTRA_INFO, info)
                .putExtra(EXTRA_ENROLL_MODE, enrollMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_two_factor_activity);
        // Enroll mode defaults to false when the extra is missing. Nothing else on this screen
        // reads it.
        setTitle(getIntent().getBooleanExtra(EXTRA_ENROLL_MODE, false) ? R.string.wp_two_factor_enroll_title : R.string.wp_two_factor_title);

        // The extra is cast to the concrete TwoFactorInformation class, so any other
        // ITwoFactorInformation passed to makeIntent throws ClassCastException here. A missing
        // extra makes the following lines throw NullPointerException.
        TwoFactorInformation info = (TwoFactorInformation) getIntent().getSerializableExtra(EXTRA_INFO);
        RadioButton email = findViewById(R.id.wp_two_factor_email);
        RadioButton sms = findViewById(R.id.wp_two_factor_sms);
        email.setText(getString(R.string.wp_two_factor_email, info.getMaskedEmail()));
        sms.setText(getString(R.string.wp_two_factor_sms, info.getMaskedPhone()));
        email.setVisibility(info.isEmailDeliveryConfigured() ? View.VISIBLE : View.GONE);
        // Each choice is visible only when its destination is configured. The next line preselects
        // email when configured, and sms otherwise.
        sms.setVisibility(info.isSMSDeliveryConfigured() ? View.VISIBLE : View.GONE);
        (info.isEmailDeliveryConfigured() ? email : sms).setChecked(true);

        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        // The users list must be non-empty for get(0). The session token sent with the requests
        // comes from the last login, not from this context.
        UserContext userContext = ContextProvider.getInstance().getUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
        TextView status = findViewById(R.id.wp_two_factor_status);
        EditText code = findViewById(R.id.wp_two_factor_code);

        // The destination is read from the radio buttons at tap time. Success only updates the
        // status text; a failed request ends the step as failed, not canceled.
        findViewById(R.id.wp_two_factor_send).setOnClickListener(v ->
                GeneratedLoginWebServiceAPI.getApi().sendTwoFactorCode(userContext, email.isChecked() ? "email" : "sms")
                        .setCompleteListener(result -> status.setText(R.string.wp_two_factor_code_sent))
                        .setErrorListener(error -> finishStep(false, false))
                        .run());

        // A wrong code may be entered again; only a failed request ends the step as failed.
        findViewById(R.id.wp_two_factor_verify).setOnClickListener(v ->
                GeneratedLoginWebServiceAPI.getApi().verifyTwoFactorCode(userContext, code.getText().toString())
                        .setCompleteListener(valid -> {
                            // Boolean.TRUE.equals treats a null result like false. A null
                            // therefore shows the wrong-code text instead of throwing when
                            // unboxed.
                            if (Boolean.TRUE.equals(valid)) {
                                finishStep(true, false);
                            } else {
                                status.setText(R.string.wp_two_factor_code_wrong);
                            }
                        })
                        .setErrorListener(error -> finishStep(false, false))
                        .run());

        findViewById(R.id.wp_two_factor_cancel).setOnClickListener(v -> finishStep(false, true));
    }

    @Override
    public void onBackPressed() {
        finishStep(false, true);
    }

    /**
     * Three flag pairs occur: (true, false) after a valid code, (false, false) after a failed
     * request, and (false, true) after cancel or back.
     */
    private void finishStep(boolean complete, boolean userCanceled) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", complete);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", userCanceled);
        BroadcastManager.sendBroadcast(this, intent);
        finish();
    }
}
