/*
 * Opens organization selection, either plainly through makeIntent or with the QR scanner message
 * handed to the shared MyChartActivity intent builder.
 */
package epic.mychart.android.library.prelogin.organizationSelection;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Organization selection; opened for the QR scanner it asks for the organization's code.
 */
public class OrgSelectionActivity extends MyChartActivity {
    public static Intent makeIntent(Context context) {
        return new Intent(context, OrgSelectionActivity.class);
    }

    public static void startWithQrScanner(Context context) {
        // The message comes from the string resource
        // wp_org_selection_scan_qr_code_message_android, resolved with the caller's context.
        context.startActivity(makeIntent(context, OrgSelectionActivity.class, context.getString(R.string.wp_org_selection_scan_qr_code_message_android)));
    }
}
