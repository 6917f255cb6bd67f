/*
 * Builds the fragment only through the static factories, which pack web args, title, optional
 * manager class and manager Bundle, button style and a refresh flag into the arguments Bundle.
 * onCreateView reads the title, button style and web args back to fill the title, show or hide the
 * close button and load the page. Because everything lives in the arguments, the fragment can be
 * recreated by the system without the factory being called again.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

/**
 * Shows the page named by its MyChartWebArgs in a WebView, under its title.
 */
public class MyChartWebViewFragment extends Fragment {
    private static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    private static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    private static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    private static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    private static final String KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
    private static final String KEY_SHOULD_REFRESH = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";

    public enum ButtonStyle {
        NONE(0),
        CLOSE(1);

        private final int value;

        ButtonStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static MyChartWebViewFragment createInstance(MyChartWebArgs webArgs, @Nullable MyChartWebViewFragmentManager manager, @Nullable String title, ButtonStyle buttonStyle) {
        // Same as newInstance with the refresh flag off.
        return newInstance(webArgs, manager, title, buttonStyle, false);
    }

    public static MyChartWebViewFragment newInstance(MyChartWebArgs webArgs, @Nullable MyChartWebViewFragmentManager manager, String title, ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomepageFeed) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_WEBVIEW_ARGS, webArgs);
        args.putString(KEY_TITLE, title);
        // With no manager, neither manager key is written, so readers must treat both as absent.
        if (manager != null) {
            // Only the manager's class and its argument Bundle are stored, never the manager
            // object itself.
            args.putSerializable(KEY_MANAGER_CLASS, manager.getClass());
            args.putBundle(KEY_MANAGER_ARGS, manager.getManagerArgs());
        }
        // Stored as the enum's int value; onCreateView compares it with CLOSE's value, so NONE or
        // any other int hides the button.
        args.putInt(KEY_BUTTON_STYLE, buttonStyle.getValue());
        args.putBoolean(KEY_SHOULD_REFRESH, shouldRefreshAlertsAndHomepageFeed);
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_core_mychart_web_view_fragment, container, false);
        // Throws IllegalStateException if the fragment was built without arguments, which the
        // factories never do.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.wp_core_web_title)).setText(args.getString(KEY_TITLE));
        View close = view.findViewById(R.id.wp_core_web_close);
        close.setVisibility(args.getInt(KEY_BUTTON_STYLE) == ButtonStyle.CLOSE.getValue() ? View.VISIBLE : View.GONE);
        // Closing goes through the back-pressed dispatcher, so any registered back callbacks run
        // just as on a system back press.
        close.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        WebView webView = view.findViewById(R.id.wp_core_web_view);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        // The URL is rebuilt and loaded on each view creation, so a recreated view starts again
        // from the named page.
        webView.loadUrl(((MyChartWebArgs) args.getParcelable(KEY_WEBVIEW_ARGS)).getUrl());
        return view;
    }
}
