/*
 * makeIntent records a fragment's class name and arguments as intent extras. onCreate rebuilds the
 * fragment from them through the FragmentFactory and places it as the activity's whole content.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Hosts one fragment, named with its arguments in the intent.
 */
public class ComponentActivity extends MyChartActivity {
    private static final String EXTRA_FRAGMENT = "ComponentActivity#EXTRA_FRAGMENT";
    private static final String EXTRA_ARGUMENTS = "ComponentActivity#EXTRA_ARGUMENTS";

    /**
     * Only the class name and arguments cross into the intent; any other state on the passed
     * instance is lost.
     */
    public static Intent makeIntent(Context context, Fragment fragment) {
        return new Intent(context, ComponentActivity.class)
                .putExtra(EXTRA_FRAGMENT, fragment.getClass().getName())
                .putExtra(EXTRA_ARGUMENTS, fragment.getArguments());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would show two.
        if (savedInstanceState == null) {
            // The default FragmentFactory needs a public no-argument constructor on the named
            // class.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            // android.R.id.content is the activity's root content view.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
