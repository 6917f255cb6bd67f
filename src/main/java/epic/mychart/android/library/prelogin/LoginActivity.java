/*
 * Runs as the launcher. It first parks any deep link it was started with in DeepLinkManager so the
 * login can open it afterwards, then shows LoginFragment full screen.
 */
package epic.mychart.android.library.prelogin;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.general.DeepLinkManager;

/**
 * The launcher: shows the login screen.
 */
public class LoginActivity extends MyChartActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A deep link the launcher was opened with waits for the login (see getMainActivityIntentInternal)
        IDeepLink deepLink = (IDeepLink) getIntent().getSerializableExtra("DeepLinkMainActivity_launchDeepLink");
        // A serialized IDeepLink extra takes precedence; the intent's data URI string is used only
        // when that extra is absent.
        if (deepLink != null) {
            DeepLinkManager.instance.setPendingDeepLink(deepLink, null);
        } else if (getIntent().getDataString() != null) {
            DeepLinkManager.instance.setPendingDeepLink(getIntent().getDataString(), null);
        }
        // On recreation the fragment manager restores the LoginFragment itself, so it is added
        // only on a fresh start to avoid stacking a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        }
    }
}
