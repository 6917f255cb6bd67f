/*
 * Reads the inactivity timeout from resources on each call; a value of zero or less disables the
 * timer.
 */
package epic.mychart.android.library.timer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The inactivity timeout: integer resource wp_inactivity_timeout_minutes, 0 for none.
 */
public class TimerSettings {

    public static boolean isEnabled() {
        // Any value of zero or less, negatives included, disables the timer.
        return getTimeoutMinutes() > 0;
    }

    static int getTimeoutMinutes() {
        // Needs MyChartManager.applicationContext to be set before the first call.
        return MyChartManager.applicationContext.getResources().getInteger(R.integer.wp_inactivity_timeout_minutes);
    }
}
