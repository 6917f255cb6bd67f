/*
 * makeIntent puts only the appointment's deep link into the fragment's arguments. It then hands
 * the fragment to ComponentActivity, which records the class name and arguments and later builds a
 * new instance from them. onCreateView shows the appointment title and the deep link as text
 * lines.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * An upcoming appointment, named by its deep link.
 */
public class FutureAppointmentFragment extends Fragment {
    /**
     * Arguments key for the deep link; it must match between makeIntent and onCreateView.
     */
    private static final String ARG_DEEP_LINK = "FutureAppointmentFragment#ARG_DEEP_LINK";

    public static Intent makeIntent(Context context, String appointmentDeepLink, boolean isPastAppointment, OrganizationInfo organizationInfo, @Nullable String csn, @Nullable String dat) {
        Bundle args = new Bundle();
        args.putString(ARG_DEEP_LINK, appointmentDeepLink);
        // This instance only supplies its class and arguments to the intent; the screen shows a
        // fresh instance that ComponentActivity creates.
        FutureAppointmentFragment fragment = new FutureAppointmentFragment();
        fragment.setArguments(args);
        return ComponentActivity.makeIntent(context, fragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments() throws when there are no arguments. A null or empty link is dropped
        // by the line joining, leaving only the title line.
        return MyChartActivity.inflateText(inflater, container, getString(R.string.wp_screen_appointment), requireArguments().getString(ARG_DEEP_LINK));
    }
}
