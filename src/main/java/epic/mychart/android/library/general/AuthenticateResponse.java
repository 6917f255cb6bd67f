package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in user, as the library keeps it from the login's answer.
 */
public class AuthenticateResponse implements IPEUser, Serializable {

    /**
     * Server features flagged in the login answer's available2017Features bit mask.
     */
    public enum Available2017Features {
        PATIENT_ESTIMATES(8L);

        private final long mask;

        Available2017Features(long mask) {
            this.mask = mask;
        }
    }

    private final String accountId;
    private final String username;
    private final boolean patient;
    private final long available2017Features;
    private final ArrayList<String> enabledFeatures;
    /** The user's own record, also when the user is no patient: it holds the user's security points. */
    private final PatientAccess own;

    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response) {
        accountId = response.getAccountId();
        username = response.getAuthUsername();
        patient = response.isPatient();
        available2017Features = response.getAvailable2017Features();
        enabledFeatures = new ArrayList<>(response.getFeatureInformation().getEnabledFeatures());
        own = new PatientAccess(accountId, null, response.getName(), true, response.getSecurityPoints(), -1);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPatient() {
        return patient;
    }

    /**
     * A user without an own patient record sees only proxy accesses.
     */
    public boolean isProxyOnly() {
        return !patient;
    }

    public boolean isFeatureAvailable(Available2017Features feature) {
        return (available2017Features & feature.mask) != 0;
    }

    /**
     * Whether the login answer lists the feature (e.g. "COMMUNITY") as enabled.
     */
    public boolean isFeatureEnabled(String feature) {
        return enabledFeatures.contains(feature);
    }

    @Override
    public IPEPatient getPatient() {
        return patient ? own : null;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return own.hasSecurityPoint(securityPoint);
    }

    @Override
    public void getPhoto(Context context, boolean forceRefresh, IImageLoaderListener listener) {
        own.getPhoto(context, forceRefresh, listener);
    }
}
