package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * A questionnaire assigned to the patient: shows its message and name.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends MyChartActivity {
    public static Intent makeIntent(Context context, String id, String hnoIdentifier, String customMessage) {
        return makeIntent(context, PatientAssignedQuestionnaireWebViewActivity.class, customMessage, hnoIdentifier);
    }
}
