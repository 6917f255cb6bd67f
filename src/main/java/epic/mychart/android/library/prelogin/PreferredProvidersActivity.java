package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.Phonebook;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;

/**
 * The organizations the app is preferred for.
 */
public class PreferredProvidersActivity extends MyChartActivity {
    /**
     * True when the loaded phonebook offers a single organization, so there is nothing to select.
     */
    public static boolean shouldHideOrgSelection() {
        Phonebook phonebook = PhonebookManager.getLoadedPhonebook();
        return phonebook != null && phonebook.getWebServers().size() == 1;
    }
}
