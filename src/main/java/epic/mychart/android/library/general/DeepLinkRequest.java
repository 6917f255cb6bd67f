/*
 * Immutable holder for the three parts that DeepLinkManager.launchDeepLink joins into a link: the
 * scheme, the feature identifier and the query parameters.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import java.util.Map;

/**
 * A deep link into a feature: its scheme, the feature and its parameters.
 */
public final class DeepLinkRequest {

    private final String scheme;
    private final DeepLinkFeatureIdentifier featureIdentifier;
    /**
     * The map is stored as passed, not copied, so later changes by the caller show through
     * getParameters; it must be non-null, because launchDeepLink iterates it.
     */
    private final Map<String, String> parameters;

    public DeepLinkRequest(String scheme, DeepLinkFeatureIdentifier featureIdentifier, Map<String, String> parameters) {
        this.scheme = scheme;
        this.featureIdentifier = featureIdentifier;
        this.parameters = parameters;
    }

    public String getScheme() {
        return scheme;
    }

    public DeepLinkFeatureIdentifier getFeatureIdentifier() {
        return featureIdentifier;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
