package epic.mychart.android.library.prelogin.phonebook;

import android.content.Context;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.Phonebook;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Loads the directory of organizations from the phonebook server: GET {phonebook url}phonebook.
 * The address is string resource wp_phonebook_url, or system property "phonebook.url" when set.
 */
public class PhonebookManager {

    public interface PhonebookListener {
        void onPhonebookLoaded(Phonebook loadedDefaultPhonebook, boolean loadedPreloginCustomStrings);

        void onPhonebookLoadFailed(ServiceError error);
    }

    private static Phonebook sLoadedPhonebook;

    /**
     * The phonebook last loaded; null before.
     */
    public static Phonebook getLoadedPhonebook() {
        return sLoadedPhonebook;
    }

    /**
     * A branded app also loads its organization's custom strings before login.
     */
    public static void loadPhonebook(Context context, PhonebookListener listener) {
        String phonebookUrl = System.getProperty("phonebook.url", context.getString(R.string.wp_phonebook_url));
        new WebServiceTask<>(context, phonebookUrl + "phonebook", null, Phonebook.class)
                .setCompleteListener(phonebook -> {
                    sLoadedPhonebook = phonebook;
                    for (WebServer server : phonebook.getWebServers()) {
                        if (MyChartManager.isBrandedApp() && !server.isLocked()) {
                            CustomStrings.load(server, loaded -> listener.onPhonebookLoaded(phonebook, loaded));
                            return;
                        }
                    }
                    listener.onPhonebookLoaded(phonebook, false);
                })
                .setErrorListener(error -> listener.onPhonebookLoadFailed(new ServiceError(error)))
                .run();
    }
}
