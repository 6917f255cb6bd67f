/*
 * Declares what the login flow needs from the hosting application: starting and ending the
 * session, loading branding, themes and the phonebook, biometric and passcode device login, and
 * launching the sign-up and account-recovery workflows. The host registers itself with
 * ComponentAPIProvider under ComponentAPIKey.Application, and getInstance looks it up there.
 * Results of long-running members come back through listeners or broadcasts rather than return
 * values, so callers continue from those callbacks.
 */
package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;

/**
 * The application that hosts the login. The login chain waits on the async members:
 * performLoadingBrandingTasks ends with ACTION_BRANDING_SETTINGS_TASKS_COMPLETE and
 * performAsyncLoginTasks with ACTION_MY_CHART_REF_TASKS_COMPLETE.
 */
public interface IAuthenticationComponentHostingApplication extends IComponentAPI {

    /**
     * Told when loadThemeForServer has loaded the organization's theme, or could not.
     */
    interface IThemeListener {
        void onThemeLoaded(IPETheme theme);

        void onThemeLoadFailed();
    }

    /**
     * The host the program registered (under ComponentAPIKey.Application), or null.
     */
    static IAuthenticationComponentHostingApplication getInstance() {
        // The lookup runs on every call and is not cached. Callers such as LoginFragment and
        // AuthenticationComponentAPI use the result without a null check, so the host must be
        // registered before they run.
        return ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IAuthenticationComponentHostingApplication.class);
    }

    /**
     * False ends the login with an error.
     */
    boolean handleLoginCompleted(Context context);

    void loadCustomStrings(Consumer<Boolean> onLoaded);

    void performLoadingBrandingTasks(Context context);

    /**
     * Starts the session of the login; fills ContextProvider's organization context.
     */
    void onInitialLoginCompleted(Context context, AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry openEntry, IAuthenticationComponentAPI.LoginRequest.AuthType requestedAuthType);

    void onPatientsLoaded(List<PatientAccess> patients);

    void onPatientsUpdated(List patients, Context sessionConfigurationContext);

    void performAsyncLoginTasks(Context context);

    Intent getPasswordChangeExpireActivity(Context context);

    /**
     * AuthenticationComponentAPI.getFeatureLoadStatusForPatient passes an organization id into
     * this parameter unchanged.
     */
    IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId);

    /**
     * Called by AuthenticationComponentAPI.getFullFeatureAccessInformation once full feature
     * access has loaded, before its callback runs.
     */
    void setAllFeaturesAsDone();

    void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean isTransitioningBackToLogin, String message, IThemeListener listener);

    /**
     * The listener gets the phonebook, or null when it could not be loaded.
     */
    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);

    IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context);

    void pendPostSignupDeepLink(Context context, String pendingDeepLink);

    void endSession(Context context);

    void declineTermsAndConditions();

    boolean isEULAAccepted(Context context);

    boolean isAppExpired();

    List getApplicationIdentifiers();

    PELocale getLocale();

    boolean biometricTokenExists(String token);

    void updateBiometricTokenAndSyncWithPasscodeToken(String epicUserId);

    String getDeviceBiometricLoginToken(String epicUserId, Cipher cipher);

    /**
     * Declared to throw any Exception, so callers must catch it or pass on a failure to build the
     * cipher.
     */
    Cipher getBiometricLoginCipher() throws Exception;

    String getDeviceLoginToken(String epicUserId);

    String getDeviceTokenLoginUsername(String epicUserId);

    void resetDeviceLogin();

    boolean hasDifferentSavedUsername();

    int tryPasscodeLogin(Context context, String username, String passcode);

    void clearOrgSettings(Context context, String orgId);

    void launchPlayStoreForAppUpdate(Activity activity);

    boolean shouldHideOrgSelection(Context context);

    String getBrandingLaunchScheme(Context context);

    void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    String getArrivalMonitoredAppointmentCsn(Context context);

    /**
     * Returns a boxed Boolean, so an implementation may return null; callers that unbox it need a
     * null check.
     */
    Boolean usesDynamicPatientAccessList(Context context);
}
