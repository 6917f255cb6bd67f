package epic.mychart.android.library.webapp;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The organization's web pages inside the app.
 */
public class WebAppUtil {

    /**
     * The session's server offers web sessions: phonebook feature "WEB_SESSION".
     */
    public static boolean isWebSessionAvailable() {
        WebServer server = SessionUtil.getWebServer();
        return server != null && server.hasFeature("WEB_SESSION");
    }
}
