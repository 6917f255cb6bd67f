package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;

public final class TrackMyHealthUtils {

    private TrackMyHealthUtils() {
    }

    /**
     * Preference key of the account (org id followed by WPR id) last linked to source.
     */
    public static String getLinkedAccountKey(FlowsheetReadingExternalSource source) {
        return "Preference_HealthLinkedAccount_" + source.getValue();
    }

    public static String getLinkStatusText(Context context, boolean isLinkedToCurrentOrg) {
        return context.getString(isLinkedToCurrentOrg ? R.string.wp_health_links_status_linked : R.string.wp_health_links_status_not_linked);
    }
}
