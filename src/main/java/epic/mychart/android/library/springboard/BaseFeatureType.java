/*
 * Home screen features, each mapped to the string resource that holds its display name.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Features of the app's home screen.
 */
public enum BaseFeatureType {
    PATIENT_ESTIMATES(R.string.wp_feature_patient_estimates),
    BILLING_ACCOUNTS_LIST(R.string.wp_feature_billing_accounts);

    private final int nameResId;

    BaseFeatureType(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        // Resolved through the given context on each call, so the name follows that context's
        // resources.
        return context.getString(nameResId);
    }
}
