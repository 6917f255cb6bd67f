/*
 * Opens one account page of an organization's server in a WebView. makeIntent picks the page URL
 * from the WebServer by account type and puts the type and URL into the intent. onCreate reads
 * both back, titles the screen from the type and loads the URL. The two extras are the only state
 * passed between the static builder and the activity.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * An account page of the organization's server (sign up, username or password recovery) in a WebView.
 */
public class AccountManagementWebViewActivity extends MyChartActivity {
    /**
     * Intent extra keys; the class-name prefix keeps them apart from other activities' extras.
     */
    private static final String EXTRA_TYPE = "AccountManagementWebViewActivity#EXTRA_TYPE";
    private static final String EXTRA_URL = "AccountManagementWebViewActivity#EXTRA_URL";

    /**
     * The account page kinds, each carrying the title string shown for it; sent in the intent as a
     * Serializable enum.
     */
    public enum AcctManagementType {
        SignUp(R.string.wp_screen_sign_up),
        ResetPasswordOnMaxPasswordAttemptsExceeded(R.string.wp_screen_reset_password),
        UsernameRecovery(R.string.wp_screen_username_recovery),
        PasswordRecovery(R.string.wp_screen_password_recovery);

        private final int titleId;

        AcctManagementType(int titleId) {
            this.titleId = titleId;
        }
    }

    public static Intent makeIntent(Context context, WebServer server, AcctManagementType type, @Nullable IPETheme theme) {
        String url;
        // Only SignUp and UsernameRecovery have their own URLs. Both
        // ResetPasswordOnMaxPasswordAttemptsExceeded and PasswordRecovery fall to default and load
        // getPasswordRecoveryUrl, differing only in the screen title.
        switch (type) {
            case SignUp:
                url = server.getSignUpUrl();
                break;
            case UsernameRecovery:
                url = server.getUsernameRecoveryUrl();
                break;
            default:
                url = server.getPasswordRecoveryUrl();
                break;
        }
        return new Intent(context, AccountManagementWebViewActivity.class).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra is cast back to the enum to take its title; makeIntent always puts it.
        setTitle(((AcctManagementType) getIntent().getSerializableExtra(EXTRA_TYPE)).titleId);
        setContentView(R.layout.wp_screen_web);
        WebView webView = findViewById(R.id.wp_screen_web);
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
