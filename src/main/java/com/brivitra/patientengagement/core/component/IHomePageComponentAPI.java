/*
 * Declares the home page component: it creates home content either as a web-view fragment or as a
 * native View bound to a user and person. It opens, shows and refreshes home, answers visibility
 * and ComponentAccessResult access queries for a user, and creates overlays chosen by
 * HomepageOverlayType.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * Each constant has an explicit id equal to its declaration position, but fromId matches the
     * stored id, not ordinal(), so reordering keeps lookups working as long as the ids stay the
     * same.
     */
    enum HomepageOverlayType {
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        /**
         * fromId(2) returns PROXY_SPLASH_SCREEN; an unknown id such as 9 falls back to NONE rather
         * than null.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType type : HomepageOverlayType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return NONE;
        }
    }


    MyChartWebViewFragment createHomeWebView(UserContext userContext, PatientContext patientContext, Context callingContext);

    String getHomeUrl(PatientContext patientContext, Context callingContext);

    void bindHomeView(View view, UserContext userContext, IPEPerson person);

    /**
     * This version attaches to a parent Fragment and the ForActivity version to a
     * FragmentActivity; both take an override UserContext.
     */
    View createHomeView(Context callingContext, Fragment parentFragment, UserContext overrideUserContext);

    View createHomeViewForActivity(Context callingContext, FragmentActivity parentActivity, UserContext overrideUserContext);

    void openHomePage(Context info);

    void refreshHome(Context callingContext);

    ComponentAccessResult checkHomeAccess(UserContext userContext);

    void showHome(Context callingContext);

    ComponentAccessResult getHomeAccessForUser(UserContext userContext);

    ComponentAccessResult getHomeAccess(UserContext userContext);

    boolean isHomeVisible(Context callingContext, UserContext userContext);

    Fragment createHomepageOverlay(UserContext userContext, IHomePageComponentAPI.HomepageOverlayType overlayType, IPEPerson callingPerson);

}
