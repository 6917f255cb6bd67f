/*
 * Shows a text screen that names the user's organization and the display name of the locale in
 * use. The user context comes in through the fragment's arguments.
 */
package epic.mychart.android.library.locales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * The language setting of the user's organization: shows the locale in use.
 */
public class LocaleSettingsFragment extends Fragment {
    /**
     * The key is prefixed with the class name so it cannot clash with other argument keys in the
     * same bundle.
     */
    private static final String ARG_USER_CONTEXT = "LocaleSettingsFragment#ARG_USER_CONTEXT";

    /**
     * Use this factory instead of the constructor, because onCreateView calls requireArguments,
     * which throws when no arguments were set.
     */
    public static Fragment newInstance(UserContext userContext) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_CONTEXT, userContext);
        LocaleSettingsFragment fragment = new LocaleSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bundle without this key gives null here, so the arguments must have come from
        // newInstance.
        UserContext userContext = (UserContext) requireArguments().getSerializable(ARG_USER_CONTEXT);
        // getDisplayName names the locale in the device's default display language, for example
        // "German (Germany)" for de-DE on an English device.
        return MyChartActivity.inflateText(inflater, container, getString(R.string.wp_screen_locale_settings),
                userContext.getOrganization().getOrgId(), LocaleUtil.getCurrentLocale().getLocale().getDisplayName());
    }
}
