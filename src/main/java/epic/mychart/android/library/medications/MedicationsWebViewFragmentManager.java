package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Manager of the web medications list.
 */
public class MedicationsWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
