/*
 * Declares the contract for a component that loads a patient's activity list and turns it into
 * fragments, intents, context switchers and per-type feed themes. Activity loading is
 * callback-based: loadActivities takes a PatientContext and reports through
 * OnMyChartNowActivitiesLoaded, while getActivities and getActivitiesForEncounter return lists
 * directly. Access is checked through getAccessResult, which returns a ComponentAccessResult for a
 * PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IMyChartNowComponentAPI extends IComponentAPI {
    /**
     * Returns nothing, so the loaded list or an error code reaches the caller only through the
     * callback's two methods.
     */
    void loadActivities(PatientContext context, OnMyChartNowActivitiesLoaded callback);

    void refreshActivities();

    /**
     * The raw List fixes no element type, so callers must cast each element themselves.
     */
    List getActivities();

    CharSequence getFormattedText(Context context, String text);

    /**
     * Exactly one of these two methods is meant to carry the load outcome: the list on success, or
     * an int error code.
     */
    interface OnMyChartNowActivitiesLoaded {
        void myChartNowActivitiesLoaded(List activities);

        void myChartNowActivitiesError(int errorCode);
    }

    int getUnreadCount(String tabTitle);

    Intent createIntent(Context context, Map params);

    Fragment getHomeFragment(PatientContext context);

    Fragment getDetailFragment(PatientContext context);

    Fragment getSummaryFragment(PatientContext context);

    boolean isAvailable();

    void launchContextSwitch(Context context, EncounterContext encounterContext, String args);

    IMyChartNowSwitcher createSwitcher(EncounterContext encounterContext, String args);

    interface IMyChartNowItemFeedTheme {
        int getColor();

        int getTitleRes();

        int getSubtitleRes();

        int getTextColor(Context context);

        Drawable getBackground(Context context);

        int getAccentColor(Context context);

        int getPriority();

        int getIconRes();
    }

    interface IMyChartNowSwitcher {
        MyChartNowSwitcherContext getContextType();

        Fragment getFragment();
    }

    /**
     * An owner collects widgets through registerWidget, and each widget exposes only a no-argument
     * autoRefresh hook.
     */
    interface AutoRefreshOwner {
        void registerWidget(AutoRefreshWidgette widget);
    }

    interface AutoRefreshWidgette {
        void autoRefresh();
    }

    /**
     * Two contexts, and both IMyChartNowSwitcher.getContextType and
     * OnMyChartNowContextSwitchListener report one of them.
     */
    enum MyChartNowSwitcherContext {
        Patient,
        Encounter
    }

    interface OnMyChartNowContextSwitchListener {
        void onContextSwitched(MyChartNowSwitcherContext context);
    }

    IMyChartNowItemFeedTheme getItemFeedTheme(String activityType);

    /**
     * Unlike getActivities, this returns a concrete ArrayList, scoped to one IPEEncounter.
     */
    ArrayList getActivitiesForEncounter(IPEEncounter encounter);

    String buildQuery(Map params);

    void fetchData(Context context, PatientContext patientContext, String data, OnWebServiceCompleteListener listener);

    void setHidden(boolean hidden);

    String getLabel();

    ComponentAccessResult getAccessResult(PatientContext context);

    Fragment createFragment(PatientContext patientContext, String tabId, boolean show);
}
