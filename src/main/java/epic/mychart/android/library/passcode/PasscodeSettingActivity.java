/*
 * Builds the intent that opens the passcode setting screen.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * The passcode setting screen.
 */
public class PasscodeSettingActivity extends MyChartActivity {
    public static Intent makeIntent(Context context, boolean fromSettings) {
        return new Intent(context, PasscodeSettingActivity.class);
    }
}
