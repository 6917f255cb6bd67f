/*
 * Declares the callbacks a component fragment answers: an unload notification and whether back
 * navigation is possible.
 */
package com.brivitra.patientengagement.core.component;

public interface IComponentFragment {

    void onComponentUnload();

    boolean canNavigateBack();

    interface OnBeforeUnloadCallback {
    }
}
