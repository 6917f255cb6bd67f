package epic.mychart.android.library.billing;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Manager of the billing accounts web view.
 */
public class BillingWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
