package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * The texts an organization's server customizes, with the languages it offers.
 */
public class CustomStrings {

    /** The server's answer to GetCustomStrings. */
    public static class Response {
        private String orgId;
        private List<String> locales;
    }

    private static Response sLoaded;

    /**
     * The session's org, else the org of the loaded custom strings; "" when there is neither.
     */
    public static String getOrgId() {
        WebServer server = SessionUtil.getWebServer();
        if (server != null) {
            return server.getOrgId();
        }
        return sLoaded != null && sLoaded.orgId != null ? sLoaded.orgId : "";
    }

    /**
     * Loads the server's custom strings; the callback tells whether they loaded.
     */
    public static void load(WebServer server, Consumer<Boolean> onLoaded) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("orgId", server.getOrgId());
        request.put("locale", Locale.getDefault().toLanguageTag());
        new WebServiceTask<>(MyChartManager.applicationContext, server.getApiUrl("GetCustomStrings"), request, Response.class)
                .setCompleteListener(response -> {
                    sLoaded = response;
                    if (response.locales != null) {
                        LocaleUtil.onServerLocalesLoaded(server.getOrgId(), response.locales);
                    }
                    onLoaded.accept(true);
                })
                .setErrorListener(error -> onLoaded.accept(false))
                .run();
    }
}
