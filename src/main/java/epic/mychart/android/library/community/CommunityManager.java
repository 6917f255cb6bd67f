package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.List;

/**
 * The organizations the user's account is linked to, as the session's server last listed them.
 */
public class CommunityManager {
    private static final CommunityManager sInstance = new CommunityManager();

    /** The server's answer to GetCommunityLinks. */
    public static class CommunityLinks {
        private List<String> linkedOrgIds;
    }

    private CommunityLinks mLinks;

    public static CommunityManager getInstance() {
        return sInstance;
    }

    public boolean hasLinkedOrganizations() {
        return mLinks != null && mLinks.linkedOrgIds != null && !mLinks.linkedOrgIds.isEmpty();
    }

    public void openUrl(String url) {
        MyChartManager.applicationContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Asks the session's server for the linked organizations; does nothing without a session.
     */
    public static void refresh(Context context) {
        if (SessionUtil.getWebServer() == null) {
            return;
        }
        new WebServiceTask<>(context, SessionUtil.getWebServer().getApiUrl("GetCommunityLinks"), SessionUtil.newUserRequest(), CommunityLinks.class)
                .setCompleteListener(links -> sInstance.mLinks = links)
                .run();
    }
}
