/*
 * Builds the login screen and runs a username-and-password login from it. onCreateView asks the
 * hosting application for the phonebook and fills a single-choice list with the entries' display
 * names. _entries keeps the same order, so when the login button is pressed the checked row's
 * position indexes the matching entry. The status text follows login-event broadcasts received
 * while the screen is resumed, plus the static pending event, which is shown again on every
 * onResume so that an event sent while paused is not lost.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen: organisation from the loaded phonebook, username and password, and the
 * outcome of the latest login event.
 */
public class LoginFragment extends Fragment {

    /**
     * Static, so it outlives this fragment and is shared by every instance; it is shown again on
     * each resume until it is replaced.
     */
    private static Intent _pendingLoginEvent;

    private List<IAuthenticationComponentAPI.IPhonebookEntry> _entries = new ArrayList<>();
    private TextView _status;

    /**
     * Registered and unregistered as a single field instance, so onPause removes exactly the
     * receiver that onResume added.
     */
    private final BroadcastReceiver _loginEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLoginEvent(intent);
        }
    };

    /**
     * Keeps the latest login event, so a screen that was not listening when it was sent still shows it.
     */
    public static void setPendingLoginEvent(Intent intent) {
        _pendingLoginEvent = intent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_login_fragment, container, false);
        ListView organizations = view.findViewById(R.id.wp_login_organization);
        EditText username = view.findViewById(R.id.wp_login_username);
        EditText password = view.findViewById(R.id.wp_login_password);
        _status = view.findViewById(R.id.wp_login_status);

        IAuthenticationComponentHostingApplication.getInstance().loadPhonebookEntries(requireContext(), response -> {
            // A null response means the phonebook could not be loaded. The list then stays empty
            // and the button does nothing, since no row is checked.
            if (response == null) {
                _status.setText(R.string.wp_login_phonebook_failed);
                return;
            }
            _entries = response.getPhonebookEntries();
            List<String> names = new ArrayList<>();
            for (IAuthenticationComponentAPI.IPhonebookEntry entry : _entries) {
                names.add(entry.getDisplayName());
            }
            organizations.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_single_choice, names));
            // Checks the first row only when one exists. With three names, row 0 is checked; with
            // none, the checked position stays -1.
            organizations.setItemChecked(0, !names.isEmpty());
        });

        view.findViewById(R.id.wp_login_button).setOnClickListener(v -> {
            int position = organizations.getCheckedItemPosition();
            // Position -1 means no row is checked, so no login is started.
            if (position >= 0) {
                LoginHelper.performUsernamePasswordLogin(new OrganizationLogin(_entries.get(position)),
                        username.getText().toString(), password.getText().toString(), false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only between onResume and onPause, so events sent while paused reach this screen
        // only through the pending event.
        BroadcastManager.register(requireContext(), _loginEventReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        showLoginEvent(_pendingLoginEvent);
    }

    @Override
    public void onPause() {
        BroadcastManager.unregister(requireContext(), _loginEventReceiver);
        super.onPause();
    }

    private void showLoginEvent(Intent event) {
        // Event codes other than start, success and error leave the status text as it was.
        switch (LoginHelper.getEventCode(event)) {
            case START_LOGIN:
                _status.setText(R.string.wp_login_status_started);
                break;
            case LOGIN_SUCCESS:
                _status.setText(R.string.wp_login_status_success);
                break;
            case LOGIN_ERROR:
                // The error text uses the result code's enum constant name as its format argument.
                _status.setText(getString(R.string.wp_login_status_error, LoginHelper.getResultCode(event).name()));
                break;
            default:
                break;
        }
    }
}
