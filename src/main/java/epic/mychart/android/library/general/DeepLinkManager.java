package epic.mychart.android.library.general;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Deep links: the one pending until after login, access checks, and opening a feature's link.
 */
public class DeepLinkManager {
    public static DeepLinkManager instance = new DeepLinkManager();

    /** A deep link given as URL. */
    public static class UrlDeepLink implements IDeepLink {
        private final String url;
        private final ArrayList<DeepLinkOption> options = new ArrayList<>();

        UrlDeepLink(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public Collection<DeepLinkOption> getOptions() {
            return options;
        }
    }

    private IDeepLink mPendingDeepLink;
    private DeepLinkContext mDeepLinkContext;

    public static boolean hasPendingDeepLink() {
        return instance.mPendingDeepLink != null;
    }

    /**
     * Where the pending deep link came from; null when it came from inside the app.
     */
    public DeepLinkContext getDeepLinkContext() {
        return mDeepLinkContext;
    }

    public void setPendingDeepLink(String url, DeepLinkContext deepLinkContext) {
        setPendingDeepLink(new UrlDeepLink(url), deepLinkContext);
    }

    public void setPendingDeepLink(IDeepLink deepLink, DeepLinkContext deepLinkContext) {
        mPendingDeepLink = deepLink;
        mDeepLinkContext = deepLinkContext;
    }

    /**
     * Hands out the pending deep link (null when none) and forgets it.
     */
    public IDeepLink takePendingDeepLink() {
        IDeepLink deepLink = mPendingDeepLink;
        mPendingDeepLink = null;
        mDeepLinkContext = null;
        return deepLink;
    }

    /**
     * A link such as "scheme://feature?..." needs the user's security point named like the
     * feature in upper case (e.g. ONDEMANDVIDEOVISIT).
     */
    public static AccessResult checkAccess(String deepLink, AuthenticateResponse user) {
        String feature = Uri.parse(deepLink).getHost();
        if (feature == null || feature.isEmpty()) {
            return AccessResult.INVALID_LINK;
        }
        return user.hasSecurityPoint(feature.toUpperCase(Locale.US)) ? AccessResult.ACCESS_ALLOWED : AccessResult.MISSING_SECURITY;
    }

    public static DeepLinkRequest buildDeepLink(String scheme, DeepLinkFeatureIdentifier feature, HashMap<String, String> params) {
        return new DeepLinkRequest(scheme, feature, params);
    }

    /**
     * Opens the app's main screen with the link "scheme" + feature + "?" + parameters as its data.
     */
    public static void launchDeepLink(Context context, DeepLinkRequest request) {
        Uri.Builder uri = Uri.parse(request.getScheme() + request.getFeatureIdentifier().name().toLowerCase(Locale.US)).buildUpon();
        request.getParameters().forEach(uri::appendQueryParameter);
        context.startActivity(MyChartManager.getMainActivityIntentInternal(context, null).setData(uri.build()));
    }
}
