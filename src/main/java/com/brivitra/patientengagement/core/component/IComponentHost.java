/*
 * Declares what a hosting screen offers components: handling WebServiceFailedException errors and
 * service failures, showing messages and titles, loading state, and replacing or navigating to
 * fragments.
 */
package com.brivitra.patientengagement.core.component;

import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public interface IComponentHost {
    boolean handleError(WebServiceFailedException e);
    boolean handleServiceFailure(WebServiceFailedException e);
    void showMessage(String message);
    void replaceFragment(Fragment fragment, NavigationType navigationType);
    void showTitle(int stringId);
    void setLoading(boolean loading);

    /**
     * The optional hooks default to false or to doing nothing, so a host needs to override them
     * only if it supports navigation locking, busy state, nav bar or progress control.
     */
    default boolean isNavigationLocked() {
        return false;
    }

    void navigateTo(Fragment fragment, NavigationType navigationType, Pair[] animations);

    default boolean isBusy() {
        return false;
    }

    default void setNavBarVisible(boolean visible){}

    default void setProgressVisible(boolean visible) {}

    default void onHostReady() {
    }
}
