package epic.mychart.android.library.preferences;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * The app preferences screen.
 */
public class PreferencesFragmentActivity extends MyChartActivity {
}
