package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * A health advisory to mark complete: shows the advisory the intent names.
 */
public class HealthAdvisoryMarkCompleteActivity extends MyChartActivity {
    public static Intent makeIntent(Context context, String id, String seriesIdentifier, String teamId, String serverCategory) {
        return makeIntent(context, HealthAdvisoryMarkCompleteActivity.class, id, seriesIdentifier, teamId, serverCategory);
    }
}
