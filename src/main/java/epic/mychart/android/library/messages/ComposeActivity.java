/*
 * Builds the intent that opens the compose screen for a message provider, passing the provider's
 * name on to the shared MyChartActivity.makeIntent.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * A new message: shows its recipient.
 */
public class ComposeActivity extends MyChartActivity {
    public static Intent makeIntent(Context context, IMessagingComponentAPI.IMessageProvider messageProvider) {
        // The provider is read here, not stored in the intent.
        return makeIntent(context, ComposeActivity.class, messageProvider.getName());
    }
}
