package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory of organizations, as the phonebook server sends it.
 */
public class Phonebook {
    private List<WebServer> webServers;

    public List<WebServer> getWebServers() {
        return webServers != null ? webServers : new ArrayList<>();
    }
}
