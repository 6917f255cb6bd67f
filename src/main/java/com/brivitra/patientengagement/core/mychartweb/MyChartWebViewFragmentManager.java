package com.brivitra.patientengagement.core.mychartweb;

import android.os.Bundle;

/**
 * Feature-specific handling of a MyChartWebViewFragment; subclasses add their own arguments.
 */
public class MyChartWebViewFragmentManager {
    public Bundle getManagerArgs() {
        return new Bundle();
    }
}
