package epic.mychart.android.library.utilities;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The date after which a branded app stops logging in: string resource
 * Branding_Expiration_Date (yyyy-MM-dd), empty for none.
 */
public class AppExpirationUtil {

    public static boolean hasExpirationDate() {
        return !getExpirationDate().isEmpty();
    }

    public static String getExpirationDate() {
        return MyChartManager.applicationContext.getString(R.string.Branding_Expiration_Date);
    }
}
