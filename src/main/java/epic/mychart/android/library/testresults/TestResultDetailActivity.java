/*
 * Shows a test result screen whose title and text come from intent extras read in onCreate.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * A test result: its title, name and order as the intent carries them.
 */
public class TestResultDetailActivity extends MyChartActivity {
    public static Intent makeIntent(Context context, String patientIndex, String orderIdentifier, String selectedTabIdentifier, boolean isOrgLinked) {
        return new Intent(context, TestResultDetailActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an "activityTitle" extra the activity keeps its default title.
        if (intent.getStringExtra("activityTitle") != null) {
            setTitle(intent.getStringExtra("activityTitle"));
        }
        // The result name and id extras go to the inherited showText; either may be null if the
        // intent lacks it.
        showText(intent.getStringExtra("testResultName"), intent.getStringExtra("id"));
    }
}
