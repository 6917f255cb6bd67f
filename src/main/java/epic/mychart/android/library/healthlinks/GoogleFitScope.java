package epic.mychart.android.library.healthlinks;

import com.google.android.gms.common.api.Scope;

/**
 * The Google Fit read scopes the synced data types need, each with whether it is offered.
 */
public enum GoogleFitScope {
    ACTIVITY("https://www.googleapis.com/auth/fitness.activity.read", true),
    BODY("https://www.googleapis.com/auth/fitness.body.read", true),
    BLOOD_PRESSURE("https://www.googleapis.com/auth/fitness.blood_pressure.read", true),
    BLOOD_GLUCOSE("https://www.googleapis.com/auth/fitness.blood_glucose.read", true);

    private final String uri;
    private final boolean enabled;

    GoogleFitScope(String uri, boolean enabled) {
        this.uri = uri;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Scope getScope() {
        return new Scope(uri);
    }
}
