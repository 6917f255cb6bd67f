/*
 * Posts one delayed logout on the main thread, timed from TimerSettings. start and restart replace
 * any pending timeout; stop cancels it.
 */
package epic.mychart.android.library.timer;

import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.utilities.MyChartUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.concurrent.TimeUnit;

/**
 * Logs the user out after the inactivity timeout.
 */
public class InactivityTimer {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked when it fires, so a timeout that outlives the session does not log out again.
     */
    private static final Runnable sTimeout = () -> {
        if (SessionUtil.getAuthenticateResponse() != null) {
            MyChartUtil.logout();
        }
    };

    public static void start() {
        // Removing first keeps at most one timeout pending, so each call restarts the countdown.
        stop();
        if (TimerSettings.isEnabled()) {
            // Minutes become milliseconds: 15 gives 900000. When the timer is disabled nothing is
            // posted, and the earlier stop still cleared any old timeout.
            sHandler.postDelayed(sTimeout, TimeUnit.MINUTES.toMillis(TimerSettings.getTimeoutMinutes()));
        }
    }

    public static void stop() {
        sHandler.removeCallbacks(sTimeout);
    }

    public static void restart() {
        start();
    }
}
