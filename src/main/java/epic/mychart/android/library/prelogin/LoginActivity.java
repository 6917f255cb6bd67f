package epic.mychart.android.library.prelogin;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * The launcher: shows the login screen.
 */
public class LoginActivity extends MyChartActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        }
    }
}
