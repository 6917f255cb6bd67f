/*
 * A screen for changing the password. makeIntent stores the change type, whose title the screen
 * shows. The button sends the current and new password, with the user's name, as a ChangePassword
 * request through WebServiceTask. Only a true answer sets changed and finishes the screen. Any
 * other answer, or a failed call, marks the new-password field with an error. finish() is
 * overridden so every way of leaving broadcasts the changed flag to the login that is waiting.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.HashMap;

/**
 * Sets a new password for the logged-in user on the organization's server. On finishing it tells
 * the login, which waits for this step, whether the password was changed.
 */
public class PasswordChangeActivity extends MyChartActivity {
    private static final String EXTRA_TYPE = "PasswordChangeActivity#EXTRA_TYPE";

    public enum PasswordChangeType {
        /** The password expired during login. */
        PasswordExpiryRef(R.string.wp_screen_password_expired);

        /**
         * String resource shown as the screen title for this change type.
         */
        private final int titleId;

        PasswordChangeType(int titleId) {
            this.titleId = titleId;
        }
    }

    /**
     * Set only after the server answers true; finish() sends it, so leaving any other way reports
     * false.
     */
    private boolean changed;

    public static Intent makeIntent(Context context, PasswordChangeType type) {
        return new Intent(context, PasswordChangeActivity.class).putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra is required; start the screen through makeIntent so it is present.
        setTitle(((PasswordChangeType) getIntent().getSerializableExtra(EXTRA_TYPE)).titleId);
        setContentView(R.layout.wp_screen_password_change);
        EditText currentPassword = findViewById(R.id.wp_screen_current_password);
        EditText newPassword = findViewById(R.id.wp_screen_new_password);
        // The current password is read when the button is clicked; the new-password view itself is
        // passed so its text is read then and the error can be shown on it.
        findViewById(R.id.wp_screen_change_password).setOnClickListener(v -> changePassword(currentPassword.getText().toString(), newPassword));
    }

    private void changePassword(String currentPassword, EditText newPassword) {
        HashMap<String, Object> request = SessionUtil.newUserRequest();
        request.put("username", SessionUtil.getUsername());
        request.put("currentPassword", currentPassword);
        request.put("newPassword", newPassword.getText().toString());
        // The answer is parsed as a bare JSON boolean.
        new WebServiceTask<>(this, SessionUtil.getWebServer().getApiUrl("ChangePassword"), request, Boolean.class)
                .setCompleteListener(success -> {
                    // Boolean.TRUE.equals treats a null answer like false, so only true counts as
                    // success.
                    if (Boolean.TRUE.equals(success)) {
                        changed = true;
                        finish();
                    } else {
                        newPassword.setError(getString(R.string.wp_screen_password_not_changed));
                    }
                })
                .setErrorListener(error -> newPassword.setError(getString(R.string.wp_screen_password_not_changed)))
                .run();
    }

    @Override
    public void finish() {
        // Sent before super.finish(), on every finish, with the changed flag as the workflow
        // result.
        BroadcastManager.sendBroadcast(this, new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE")
                .putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", changed));
        super.finish();
    }
}
