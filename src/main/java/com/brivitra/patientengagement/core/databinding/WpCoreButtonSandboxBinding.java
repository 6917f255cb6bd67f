/*
 * Holds typed references to the views of one inflated button sandbox layout. inflate builds the
 * view tree without attaching it and adds it to the parent only when asked. It then passes the
 * root to the private constructor, which looks up each child by id once. Callers then work through
 * the public fields and getRoot.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * View binding for layout wp_core_button_sandbox, in the form the Android build generates.
 */
public final class WpCoreButtonSandboxBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final CoreButton firstSampleButton;
    @NonNull
    public final CoreButton secondSampleButton;
    @NonNull
    public final CoreButton thirdSampleButton;
    @NonNull
    public final CoreButton fifthSampleButton;
    @NonNull
    public final CoreButton scrollAwareButton;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final Switch iconAfterTextSwitch;
    @NonNull
    public final Switch disabledSwitch;
    @NonNull
    public final Switch loadingSwitch;
    @NonNull
    public final Switch verticalSwitch;
    @NonNull
    public final CoreButton buttonSetPrimaryButton;
    @NonNull
    public final CoreButton buttonSetSecondaryButton;
    @NonNull
    public final CoreButton buttonPairFirstButton;
    @NonNull
    public final CoreButton buttonPairSecondButton;

    private WpCoreButtonSandboxBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        firstSampleButton = rootView.findViewById(R.id.first_sample_button);
        secondSampleButton = rootView.findViewById(R.id.second_sample_button);
        thirdSampleButton = rootView.findViewById(R.id.third_sample_button);
        fifthSampleButton = rootView.findViewById(R.id.fifth_sample_button);
        scrollAwareButton = rootView.findViewById(R.id.scroll_aware_button);
        scrollView = rootView.findViewById(R.id.scroll_view);
        iconAfterTextSwitch = rootView.findViewById(R.id.icon_after_text_switch);
        disabledSwitch = rootView.findViewById(R.id.disabled_switch);
        loadingSwitch = rootView.findViewById(R.id.loading_switch);
        verticalSwitch = rootView.findViewById(R.id.vertical_switch);
        buttonSetPrimaryButton = rootView.findViewById(R.id.button_set_primary_button);
        buttonSetSecondaryButton = rootView.findViewById(R.id.button_set_secondary_button);
        buttonPairFirstButton = rootView.findViewById(R.id.button_pair_first_button);
        buttonPairSecondButton = rootView.findViewById(R.id.button_pair_second_button);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false and adding the view by hand gives the same tree as
        // attaching directly. It also keeps the returned view the layout root rather than the
        // parent.
        View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new WpCoreButtonSandboxBinding((LinearLayout) root);
    }
}
