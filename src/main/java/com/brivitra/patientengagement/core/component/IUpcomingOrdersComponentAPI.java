/*
 * Declares an access check and a web-view fragment factory for upcoming orders.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IUpcomingOrdersComponentAPI extends IComponentAPI {

    ComponentAccessResult getUpcomingOrdersAccess(PatientContext patientContext);

    /**
     * Returns the concrete MyChartWebViewFragment type, not a plain Fragment.
     */
    MyChartWebViewFragment createUpcomingOrdersWebView(PatientContext patientContext, Context context, String data);
}
