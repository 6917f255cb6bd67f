package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Opens the library screen an identifier names; it shows the identifier's deep link.
 */
public class WPAPIActivity extends MyChartActivity {
    public static Intent makeIntentForActivity(WPAPIActivityIdentifier identifier, Context context) {
        return makeIntent(context, WPAPIActivity.class, identifier.deepLinkUrl());
    }
}
