package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.AuthenticateResponse;

import java.util.Locale;

/**
 * The community: the user's accounts at other organizations, linked to this one.
 */
public class CommunityUtil {

    /**
     * Linked accounts can be managed once the server lists some (see CommunityManager.refresh).
     */
    public static boolean isManageAccountEnabled() {
        return isCommunityEnabled() && CommunityManager.getInstance().hasLinkedOrganizations();
    }

    /**
     * The organization's community web page for the given context, as a screen.
     */
    public static Intent makeCommunityUpdateIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        String link = "community/" + updateContext.getValue().name().toLowerCase(Locale.US);
        MyChartWebArgs webArgs = new MyChartWebArgs(SessionUtil.getCurrentUserContext(), SessionUtil.getCurrentPatientContext(), link, null);
        return ComponentActivity.makeIntent(context, MyChartWebViewFragment.newInstance(webArgs, null,
                context.getString(R.string.wp_community_update_title), MyChartWebViewFragment.ButtonStyle.CLOSE, false));
    }

    /**
     * The login answer lists the COMMUNITY feature.
     */
    public static boolean isCommunityEnabled() {
        AuthenticateResponse user = SessionUtil.getAuthenticateResponse();
        return user != null && user.isFeatureEnabled("COMMUNITY");
    }
}
