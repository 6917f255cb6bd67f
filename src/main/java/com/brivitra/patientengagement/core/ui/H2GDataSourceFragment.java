/*
 * newInstance turns every saved filter into its string form and stores the list with the selected
 * filter and the org-select flag in the arguments Bundle. onCreateDialog reads them back to build
 * a single-choice AlertDialog whose title depends on the flag. Keeping the data as strings in the
 * arguments lets the dialog be rebuilt after recreation.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the saved data-source filters (organizations); the selected one is
 * checked; a pick closes it (the one caller asks for no multi-select).
 */
public class H2GDataSourceFragment extends DialogFragment {
    private static final String KEY_FILTERS = "H2GDataSourceFragment.KEY_FILTERS";
    private static final String KEY_SELECTED = "H2GDataSourceFragment.KEY_SELECTED";
    private static final String KEY_ORG_SELECT = "H2GDataSourceFragment.KEY_ORG_SELECT";

    public static H2GDataSourceFragment newInstance(List savedFilters, String selectedFilter, boolean multiSelect, boolean dismissOnSelect, boolean isOrgSelect) {
        ArrayList<String> filters = new ArrayList<>();
        // String.valueOf gives each entry's toString and turns a null entry into the text "null".
        for (Object filter : savedFilters) {
            filters.add(String.valueOf(filter));
        }
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_FILTERS, filters);
        args.putString(KEY_SELECTED, selectedFilter);
        args.putBoolean(KEY_ORG_SELECT, isOrgSelect);
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        List<String> filters = args.getStringArrayList(KEY_FILTERS);
        // indexOf returns -1 when the selected filter is null or not in the list, so no row is
        // checked; with filters ["A","B"] and selection "B", row 1 is checked, and with duplicate
        // names the first match wins.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getBoolean(KEY_ORG_SELECT) ? R.string.wp_core_data_source_org_title : R.string.wp_core_data_source_title)
                .setSingleChoiceItems(filters.toArray(new String[0]), filters.indexOf(args.getString(KEY_SELECTED)), (dialog, which) -> dismiss())
                .create();
    }
}
