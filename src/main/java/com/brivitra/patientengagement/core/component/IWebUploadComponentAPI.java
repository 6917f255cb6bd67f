/*
 * Declares a file-chooser hook for web content uploads.
 */
package com.brivitra.patientengagement.core.component;

import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

public interface IWebUploadComponentAPI extends IComponentAPI{

    /**
     * The ValueCallback is raw, so its element type goes unchecked, and the boolean result reports
     * whether the chooser was handled.
     */
    boolean handleFileChooser(FragmentActivity fragmentActivity, ValueCallback filePathCallback, String[] acceptTypes);
}
