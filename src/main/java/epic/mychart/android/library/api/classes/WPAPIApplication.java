/*
 * Runs once at process start. It stores itself in sApplication and MyChartManager, then registers
 * the component APIs with ComponentAPIProvider. The static fields are filled before registration
 * so the components can reach the application context from the start.
 * getProminentDisclosureListener lets a subclass take part just by implementing the listener
 * interface.
 */
package epic.mychart.android.library.api.classes;

import android.app.Application;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.OnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;

import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;

/**
 * The app's Application: at start it fills MyChartManager and registers the components. An
 * embedding app may subclass it and implement IWPProminentDisclosureListener.
 */
public class WPAPIApplication extends Application {
    /**
     * The eleven keys that all share one MyChartRefComponentAPI instance.
     */
    private static final ComponentAPIKey[] MY_CHART_REF_KEYS = {
            ComponentAPIKey.MyChartRef, ComponentAPIKey.Application, ComponentAPIKey.Appointment,
            ComponentAPIKey.HealthSummaryBridging, ComponentAPIKey.QuestionnairesBridging, ComponentAPIKey.TestResultDetail,
            ComponentAPIKey.MedicationsBridging, ComponentAPIKey.HappyTogether, ComponentAPIKey.HappyTogetherOrgPopup,
            ComponentAPIKey.NativeMessages, ComponentAPIKey.Billing};

    /**
     * Set in onCreate, so it is null only before the application starts.
     */
    private static WPAPIApplication sApplication;

    /**
     * The running application; null before it started.
     */
    @Nullable
    public static WPAPIApplication getApplication() {
        return sApplication;
    }

    /**
     * The application itself when it implements the listener, else null.
     */
    @Nullable
    public IWPProminentDisclosureListener getProminentDisclosureListener() {
        // The instanceof check lets a subclass opt in without overriding anything.
        return this instanceof IWPProminentDisclosureListener ? (IWPProminentDisclosureListener) this : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // MyChartManager's getters read applicationContext, and getMyChartManager() throws while
        // it is null, so these are filled first.
        MyChartManager.application = this;
        MyChartManager.applicationContext = getApplicationContext();
        // Under Application it is also the login host (IAuthenticationComponentHostingApplication.getInstance()).
        MyChartRefComponentAPI myChartRef = new MyChartRefComponentAPI();
        ComponentAPIProvider provider = ComponentAPIProvider.getInstance();
        // The same object is registered under every key, so state it holds is shared by all those
        // components.
        for (ComponentAPIKey key : MY_CHART_REF_KEYS) {
            provider.register(key, myChartRef);
        }
        // Authentication and Onboarding each get their own separate object.
        provider.register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
        provider.register(ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
    }
}
