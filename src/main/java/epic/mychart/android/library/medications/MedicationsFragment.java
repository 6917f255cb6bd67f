/*
 * Shows the medications screen as a fragment whose whole view is one text, the string resource
 * wp_screen_medications, inflated through MyChartActivity.inflateText.
 */
package epic.mychart.android.library.medications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;

public class MedicationsFragment extends Fragment {
    public static Fragment newInstance() {
        return new MedicationsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The string is resolved through getString each time the view is created, so a recreated
        // view picks up the current resources.
        return MyChartActivity.inflateText(inflater, container, getString(R.string.wp_screen_medications));
    }
}
