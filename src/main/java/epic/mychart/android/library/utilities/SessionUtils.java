package epic.mychart.android.library.utilities;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Another name of {@link SessionUtil}.
 */
public class SessionUtils {

    /**
     * The shown patient's id; "" while nobody is logged in.
     */
    public static String getWprId() {
        String accountId = SessionUtil.getCurrentAccountId();
        return accountId != null ? accountId : "";
    }

    public static String getAppName() {
        return MyChartManager.applicationContext.getString(R.string.app_name);
    }
}
