package epic.mychart.android.library.api.enums;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A library screen the embedding app can open, with the deep link that leads to it.
 */
public abstract class WPAPIActivityIdentifier {
    private final String deepLinkUrl;

    WPAPIActivityIdentifier(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    @Nullable
    public String deepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * An on-demand video visit; the name, when given, picks the video call.
     */
    public static class OnDemandVideoVisit extends WPAPIActivityIdentifier {
        public OnDemandVideoVisit(@Nullable String videoCallName) {
            super("patientportal://ondemandvideovisit" + (videoCallName == null ? "" : "?name=" + Uri.encode(videoCallName)));
        }
    }
}
