/*
 * Connects the shared component interfaces to this app's own session, login-preference, locale,
 * phonebook and web-view code, mostly by delegating to static helpers such as SessionUtil,
 * LoginPreferencesUtil, LocaleUtil, PreloginManager and PhonebookManager. The class declares no
 * fields, so every instance behaves the same, and the state it reads or writes lives in those
 * helpers and in SharedPreferences. Access checks return a ComponentAccessResult. The intent and
 * fragment builders that use a check run it first and return null unless the result is
 * ACCESS_ALLOWED. Billing and estimates screens go through createWebArgs, which chooses the user
 * and patient context, and then either a MyChartWebViewFragment factory or buildWebViewBundle.
 * Phonebook reads go through loadPhonebookEntries, which fetchConfig and refreshOrganizations
 * reuse with their own listeners.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsService;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.billing.BillingWebViewFragmentManager;
import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.Phonebook;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuditEvent;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ThemeLoader;
import epic.mychart.android.library.general.ThemeUtil;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthlinks.GoogleFitJobManager;
import epic.mychart.android.library.healthsummary.HealthSummaryFragment;
import epic.mychart.android.library.locales.LocaleSettingsFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.medications.MedicationsFragment;
import epic.mychart.android.library.medications.MedicationsWebViewFragmentManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.prelogin.PreloginManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.ProviderViewBuilder;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.InactivityTimer;
import epic.mychart.android.library.timer.TimerSettings;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * A component API implementation
 **/
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI,
        IQuestionnairesBridgingComponentAPI,
        IAppointmentComponentAPI,
        IHealthSummaryBridgingComponentAPI,
        ITestResultDetailComponentAPI,
        IMedicationsBridgingComponentAPI,
        IH2GManageMyAccountComponentAPI,
        IApplicationComponentAPI,
        IH2GOrgPopupComponentAPI,
        INativeMessagesComponentAPI,
        IBillingComponentAPI,
        IAuthenticationComponentHostingApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public Application getApplication() {
        // MyChartManager.application must already be set when this is called; otherwise
        // requireNonNull throws a NullPointerException instead of returning null.
        Application application = MyChartManager.application;
        Objects.requireNonNull(application);
        return application;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Context getContext() {
        // Unlike getApplication, the stored application context is returned without a null check.
        // Several methods here (setAllFeaturesAsDone, hasUserViewedNotificationsOnboarding,
        // hasUserViewedLocationOnboarding, getOrgLogo, refreshOrganizations) use it as their
        // Context.
        return MyChartManager.applicationContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserContext getUserContext() {
        return SessionUtil.getCurrentUserContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PatientContext getPatientContext() {
        return SessionUtil.getCurrentPatientContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBiometricSupported() {
        return LoginPreferencesUtil.isBiometricSupported();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserAgent(){
        return LoginPreferencesUtil.getUserAgent();
    }

    /**
     * The checks run in a fixed order and the first failure decides the result: a complete patient
     * context, then the HEALTHREMINDERS security point on the patient, then the
     * MARK_HMTOPIC_COMPLETE feature on the organization. createShareIntent is gated by this
     * method.
     */
    @Override
    public ComponentAccessResult checkAccess(PatientContext currentPatientContext) {
        // null check
        if(currentPatientContext == null || currentPatientContext.getPatient() == null || currentPatientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Check that user has security point that allows viewing
        if (!currentPatientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Check that the organization feature is available
        if (!currentPatientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)) {
            // A missing organization feature is reported as MISSING_SERVER_UPDATE, separately from
            // a missing security point, so callers can treat a server limit differently from a
            // user permission.
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        // User has all required security points and organization has all required features
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void onPhonebookSelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry entry) {
        LocaleUtil.onPhonebookEntrySelected(context, entry);
    }

    @Override
    public boolean hasCompletedSetup() {
        return MyChartManager.shouldHideToolBar();
    }

    @Override
    public void onLogout() {
        LoginPreferencesUtil.onLogout();
    }

    /**
     * The patient list is a raw List and is passed through unchanged, together with the context
     * used for session configuration.
     */
    @Override
    public void onPatientsUpdated(List patients, Context sessionConfigurationContext) {
        SessionUtil.onPatientsUpdated(patients, sessionConfigurationContext);
    }

    @Override
    public void onPatientsLoaded(List patients) {
        SessionUtil.onPatientsLoaded(patients);
    }

    @Override
    public String getSessionToken() {
        return LoginPreferencesUtil.getSessionToken();
    }

    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId) {
        return SessionUtil.getFeatureLoadStatusForPatient(patientId);
    }

    /**
     * The application context from getContext is passed, not a caller's context, so this can be
     * called without an Activity.
     */
    @Override
    public void setAllFeaturesAsDone() {
        SessionUtil.setAllFeaturesAsDone(getContext());
    }

    @Override
    public void onInitialLoginCompleted(Context context, com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry openEntry, IAuthenticationComponentAPI.LoginRequest.AuthType requestedAuthType) {
        SessionUtil.onInitialLoginCompleted(context, authenticateResponse, openEntry, requestedAuthType);
    }

    @Override
    public void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean isTransitioningBackToLogin, String message, IAuthenticationComponentHostingApplication.IThemeListener listener) {
        ThemeLoader.loadThemeForServer(phonebookEntry, isTransitioningBackToLogin, message, listener);
    }

    @Override
    public boolean handleLoginCompleted(Context context) {
        return PreloginManager.handleLoginCompleted(context);
    }

    @Override
    public void performAsyncLoginTasks(Context context) {
        PreloginManager.performAsyncLoginTasks(context);
    }

    /**
     * Returns false without showing anything when no WPAPI application is registered or it has no
     * prominent disclosure listener. Otherwise the listener's own return value is passed back, and
     * the grant result it reports later is routed through notifyProminentDisclosureResult.
     */
    @Override
    public boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted onDisclosuresCompleted) {
        if (WPAPIApplication.getApplication() == null) {
            return false;
        }

        // The application is read a second time after the null guard, and its listener may itself
        // be absent, so both lookups need their own check.
        IWPProminentDisclosureListener wpaProminentDisclosureListener = WPAPIApplication.getApplication().getProminentDisclosureListener();
        if (wpaProminentDisclosureListener == null) {
            return false;
        }

        // Call WPAPI callback for prominent disclosure
        return wpaProminentDisclosureListener.handleProminentDisclosure(context, permissions, (granted) -> notifyProminentDisclosureResult(onDisclosuresCompleted, granted));
    }

    @Override
    public void fetchConfig(Context context, OnWebServiceCompleteListener listener) {
        // loadPhonebookEntries hands its listener the LoadPhonebookEntriesResponse, so the cast
        // holds on success. On failure the value is null, and notifyPhonebookLoaded turns that
        // into a null entry list.
        loadPhonebookEntries(context, phonebookResponse -> notifyPhonebookLoaded(listener, (LoadPhonebookEntriesResponse) phonebookResponse));
    }

    @Override
    public void clearCache() {
        CacheUtil.clearCache(getContext());
    }

    @Override
    public void performLoadingBrandingTasks(Context context) {
        PreloginManager.performLoadingBrandingTasks(context);
    }

    @Override
    public void loadCustomStrings(Consumer consumer) {
        PreloginManager.loadCustomStrings(consumer);
    }

    /**
     * Turns PhonebookManager's two-method callback into a single listener. Success delivers a
     * LoadPhonebookEntriesResponse and failure delivers null, with the ServiceError discarded.
     * Callers therefore must treat null as "load failed".
     */
    @Override
    public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener listener) {
        PhonebookManager.loadPhonebook(context,
                new PhonebookManager.PhonebookListener() {
                    @Override
                    public void onPhonebookLoaded(Phonebook loadedDefaultPhonebook, boolean loadedPreloginCustomStrings) {
                        // The server list is copied into a new ArrayList, so appending the custom
                        // server entry below does not change the list returned by the Phonebook
                        // itself.
                        List<IAuthenticationComponentAPI.IPhonebookEntry> phonebook = new ArrayList<>(loadedDefaultPhonebook.getWebServers());
                        LoadPhonebookEntriesResponse success = new LoadPhonebookEntriesResponse(phonebook, loadedPreloginCustomStrings);
                        // getCustomServerPhonebookEntry returns null unless the app is unbranded
                        // and configured with the custom webserver type, so the list gains an
                        // entry only in that case.
                        IAuthenticationComponentAPI.IPhonebookEntry customServerEntry = getCustomServerPhonebookEntry(context);
                        if (customServerEntry != null) {
                            phonebook.add(customServerEntry);
                        }
                        listener.onWebServiceComplete(success);
                    }

                    @Override
                    public void onPhonebookLoadFailed(ServiceError error) {
                        listener.onWebServiceComplete(null);
                    }
                });
    }

    @Override
    public IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context) {
        // Both conditions must hold: a branded app never gets the custom entry, whatever server
        // type is configured. The entry is built with fixed label strings.
        if(!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            return WebServer.createCustomServer(context, "Custom Server", "Username", "Password");
        }
        return null;
    }

    /**
     * onDisclosuresCompleted is dereferenced on both branches, so it must be non-null. A true
     * result goes to onDisclosuresAccepted and false to onDisclosuresDeclined.
     */
    private static void notifyProminentDisclosureResult(IOnProminentDisclosuresCompleted onDisclosuresCompleted, boolean granted) {
        if (granted) {
            onDisclosuresCompleted.onDisclosuresAccepted();
        } else {
            onDisclosuresCompleted.onDisclosuresDeclined();
        }
    }

    /**
     * A null response from a failed phonebook load reaches the listener as null instead of an
     * empty list.
     */
    private static void notifyPhonebookLoaded(OnWebServiceCompleteListener listener, LoadPhonebookEntriesResponse phonebookResponse) {
        listener.onWebServiceComplete(phonebookResponse != null ? phonebookResponse.getPhonebookEntries() : null);
    }

    @Override
    public void release() {
        // Releases the stored account identified by the session's current account id.
        LoginPreferencesUtil.releaseAccount(SessionUtil.getCurrentAccountId());
    }

    @Override
    public boolean isSessionActive() {
        return LocaleUtil.hasLocaleOverride();
    }

    /**
     * @see IApplicationComponentAPI#startSession(Context, String, boolean, boolean)
     */
    @Override
    public void startSession(Context context, String activityIdentifier, boolean isComingFromNotificationScreen, boolean launchComponent) {
        // The two leading boolean flags are passed as false here, while showHome passes true for
        // the second one with no activity identifier.
        MyChartUtil.startSession(context, false, false, activityIdentifier, isComingFromNotificationScreen, launchComponent);
    }

    @Override
    public void reset() {
        // reset, clearSession and refresh map to the inactivity timer's start, stop and restart.
        InactivityTimer.start();
    }

    @Override
    public Intent createLoginIntent(Context context) {
        // canUseBiometrics reads the Branding_Enable_App_Preferences resource flag. When it is
        // false no intent is built and callers receive null.
        if (!canUseBiometrics(context)) {
            return null;
        }
        return new Intent(context, PreferencesFragmentActivity.class);
    }

    @Override
    public Intent createDeepLinkIntent(Context context, IDeepLink deeplink) {
        return MyChartManager.getMainActivityIntentInternal(context, deeplink);
    }

    @Override
    public String getAppVersion() {
        return MyChartManager.getPrivacyPolicyURL();
    }

    @Override
    public boolean isManageAccountEnabled() {
        return CommunityUtil.isManageAccountEnabled();
    }

    /**
     * Only a MyChartActivity host starts a download. For any other FragmentActivity the call does
     * nothing and onDownloadFileListener is never invoked.
     */
    @Override
    public void downloadFile(FragmentActivity activity, androidx.activity.result.ActivityResultLauncher permLauncher, String url, String fileName, byte[] fileBytes, IOnDownloadFileListener onDownloadFileListener) {
        if (activity instanceof MyChartActivity) {
            // The anonymous DeviceUtil listener forwards each of its three events one-to-one to
            // the caller's listener.
            DeviceUtil.downloadFile((MyChartActivity) activity, permLauncher, url, fileName, fileBytes, new DeviceUtil.DownloadFileListener() {
                @Override
                public void onDownloadStarted() {
                    onDownloadFileListener.onDownloadStarted();
                }

                @Override
                public void onFailure() {
                    onDownloadFileListener.onFailure();
                }

                @Override
                public void onSuccess() {
                    onDownloadFileListener.onSuccess();
                }
            });
        }
    }

    @Override
    public AsyncTask startDownloadTask(String url, String fileName) {
        // The third argument to startDownloadTask is passed as null.
        return AccountSettingsService.startDownloadTask(url, fileName, null);
    }

    @Override
    public boolean shouldShowOnboarding(Context context) {
        // The branding resource that skips the EULA yields true only for self-submitted apps. In
        // every other case the stored "Preference_EULAAccepted_01" flag decides, and it reads
        // false until it has been saved. isEULAAccepted and isRegistered both build on this
        // result.
        if (context.getResources().getBoolean(R.bool.Branding_New_Login_Page_Skip_EULA) && MyChartManager.isSelfSubmittedApp()) {
            return true;
        }

        return PreferencesUtil.getBoolean("Preference_EULAAccepted_01", false);
    }

    @Override
    public void showOnboarding(Context context) {
        // Creates the "MyChart_TokenKey" keystore key with the boolean argument false.
        // enableBiometrics creates the same key after a device is added.
        KeyStoreUtil.createKey("MyChart_TokenKey", false);
    }

    @Override
    public void dismissPrompts() {
        LoginPreferencesUtil.dismissPrompts();
    }

    @Override
    public boolean hasUserViewedNotificationsOnboarding() {
        // Three outcomes. When the notification group has no permissions or account settings are
        // off, the prompt flag is set and the method returns true. When the flag is unset but
        // system notifications are already enabled, the flag is set and it returns true. Otherwise
        // the stored flag is returned. Example: flag never saved and notifications off gives
        // false.
        if (PermissionGroup.NOTIFICATION.getPermissions().length != 0 && isAccountSettingsEnabled()) {
            if (!PreferencesUtil.getBoolean("Preference_Show_Notification_Prompt", false)
                    && NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                // resetOnboarding writes the same "Preference_Show_Notification_Prompt" flag to
                // true, so later calls take the stored-flag path and return true.
                resetOnboarding();
                return true;
            }
            return PreferencesUtil.getBoolean("Preference_Show_Notification_Prompt", false);
        }
        resetOnboarding();
        return true;
    }

    @Override
    public void resetOnboarding() {
        // This is the flag hasUserViewedNotificationsOnboarding reads. After this call, that
        // method returns true whenever it reaches the stored-flag path.
        PreferencesUtil.putBoolean("Preference_Show_Notification_Prompt", true);
    }

    @Override
    public boolean isPasscodeSet() {
        // The result is true only when a deep link is pending and its context is PushNotification.
        // With no pending link, or a pending link from any other context, it is false.
        if (!DeepLinkManager.hasPendingDeepLink()) {
            return false;
        }
        DeepLinkContext deepLinkContext = DeepLinkManager.instance.getDeepLinkContext();
        if (deepLinkContext == null) {
            return false;
        }
        return deepLinkContext == DeepLinkContext.PushNotification;
    }

    @Override
    public Boolean checkBiometricEnrolled(Context context) {
        return LocaleUtil.isDeviceLocaleSupported(context);
    }

    @Override
    public androidx.fragment.app.DialogFragment createOrgSelectPopup(List savedFilters, String selectedFilter) {
        // Always passes isOrgSelect as true. createOrgPopup passes false and true for
        // H2GDataSourceFragment's two middle flags regardless of the caller.
        return createOrgPopup(savedFilters, selectedFilter, true);
    }

    @Override
    public androidx.fragment.app.DialogFragment createOrgPopup(List savedFilters, String selectedFilter, boolean isOrgSelect) {
        return H2GDataSourceFragment.newInstance(savedFilters, selectedFilter, false, true, isOrgSelect);
    }

    @Override
    public void setNotificationEnabled(String orgAccess, boolean status) {
        NotificationSettingsUtil.setNotificationEnabled(orgAccess, status);
    }

    @Override
    public boolean biometricTokenExists(String token) {
        return LoginPreferencesUtil.biometricTokenExists(token);
    }

    @Override
    public void setOrgId(String orgId) {
        LoginPreferencesUtil.setOrgId(orgId);
    }

    @Override
    public void showMessage(Context activity, String orgId) {
        // A null or blank orgId returns before the phonebook is read, so nothing is cleared.
        if(StringUtils.isNullOrWhiteSpace(orgId)){return;}
        // With no loaded phonebook there is nothing to match, so no stored data is removed.
        Phonebook phonebook = PhonebookManager.getLoadedPhonebook();

        if (phonebook == null) {
            return;
        }
        List<WebServer> servers = phonebook.getWebServers();
        // Only the first server whose org id matches, ignoring case, is processed; the break at
        // the end of the loop body stops the search.
        for (WebServer server : servers) {
            // server.getOrgId() is dereferenced for each server visited before a match, so every
            // such entry must carry a non-null org id.
            if(!server.getOrgId().equalsIgnoreCase(orgId)){continue;}
            server.clearLoginData();
            server.clearBranding();

            // When no authentication component is registered, the favorites check, stored org data
            // removal and token removal are all skipped. The server-list rewrite below still runs.
            IAuthenticationComponentAPI servicer = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            // Clear stored favorite org data unless this org is a favorite from another phonebook
            if (servicer != null) {
                // The favorites list is expected to contain this org once for its own entry, so
                // only a count above one counts as favorited elsewhere. Example: two favorited
                // entries matching "A" give 2, and org data is kept; one entry gives 1, and the
                // data is removed.
                boolean hasFavoritedElsewhere = servicer.getFavoritedOrgs().stream().filter(phonebookEntry -> matchesOrgId(orgId, phonebookEntry)).count() > 1;

                if (!hasFavoritedElsewhere) {
                    LoginPreferencesUtil.removeOrgData(activity,orgId);
                    LoginPreferencesUtil.clearOrgSettings(activity,orgId);
                    // The scheduled job is cancelled only when it belongs to this org.
                    // cancelScheduledJob takes no org, so the check guards other orgs' jobs.
                    GoogleFitJobManager googleFitJobManager = new GoogleFitJobManager(activity);

                    if (googleFitJobManager.hasJobForOrg(orgId)) {
                        googleFitJobManager.cancelScheduledJob();
                    }
                }

                // Clear org access token specific to covid status
                IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
                // The token is looked up with this server's org id but removed by type alone.
                if (servicer.hasRestrictedAccessToken(tokenType, server.getOrgId())) {
                    servicer.removeRestrictedAccessTokenFromDevice(tokenType);
                }
            }

            if (!StringUtils.isNullOrEmpty(orgId)) {
                // Remove the org from the saved web server list
                SharedPreferences prefs = activity.getSharedPreferences("_sys",
                        Context.MODE_PRIVATE);
                // The saved list defaults to an empty string, and the patterns below then simply
                // match nothing.
                String serializedServers = prefs.getString("Preference_Webservers", "");
                // The two patterns match the org id followed by '^', either after a '^' or at the
                // very start. Example with orgId "B" and "A^B^C^": the interior pattern gives
                // "A^C^". With orgId "A" only the leading pattern matches, giving "B^C^".
                // Pattern.quote makes ids containing regex characters match literally.
                String interiorOrgIdPattern = "\\^" + Pattern.quote(orgId) + "\\^";
                String leadingOrgIdPattern = "^" + Pattern.quote(orgId) + "\\^";
                // The interior pass runs first and puts a '^' back, so neighbouring entries stay
                // separated. The leading pass then removes an id that has no '^' before it.
                serializedServers = serializedServers.replaceAll(interiorOrgIdPattern, "^").replaceAll(leadingOrgIdPattern, "");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Preference_Webservers", serializedServers);
                // apply writes the edited list in the background and does not report failure.
                editor.apply();
            }
            break;
        }
    }

    @Override
    public boolean isProxyMode() {
        return !TimerSettings.isEnabled();
    }

    @Override
    public List getAuditLog() {
        // Before any phonebook has loaded there are no organisations to list.
        Phonebook phonebook = PhonebookManager.getLoadedPhonebook();
        // A new list is returned on each call, so callers may change it without touching the
        // phonebook. getOrganizations reuses this method.
        return phonebook == null ? new ArrayList<>() : new ArrayList<>(phonebook.getWebServers());
    }

    @Override
    public boolean isBridgingEnabled() {
        return SessionUtil.isBridgingEnabled();
    }

    /**
     * Only checks that the patient context, patient and organization are present; no security
     * point or feature is required. createQuestionnairesIntent is gated by it.
     */
    public ComponentAccessResult checkBasicAccess(PatientContext currentPatientContext){
        // null check
        if(currentPatientContext == null || currentPatientContext.getPatient() == null || currentPatientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createHealthSummaryFragment(Context context) {
        // The fragment is created by class name, with no argument bundle.
        return Fragment.instantiate(context, HealthSummaryFragment.class.getName());
    }

    /**
     * LABDETAILS is not required when the organization info has the Dxr link type. Example: a
     * patient without LABDETAILS and null org info gets MISSING_SECURITY, while the same patient
     * with a Dxr-linked org info gets ACCESS_ALLOWED.
     */
    @Override
    public ComponentAccessResult getTestResultAccess(PatientContext currentPatientContext, IOrganizationInfo currentOrganizationInfo) {
        // null check
        if(currentPatientContext == null || currentPatientContext.getPatient() == null || currentPatientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!currentPatientContext.getPatient().hasSecurityPoint("LABDETAILS") &&
            (currentOrganizationInfo == null || currentOrganizationInfo.getOrganizationLinkType() != PEOrganizationInfo.OrganizationLinkType.Dxr.getValue())){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent createTestResultIntent(PatientContext currentPatientContext, EncounterContext encounterContext, Context context, String orderIdentifier, String hnoIdentifier, IOrganizationInfo fromOrganizationInfo, String selectedTabIdentifier, String activityTitle,boolean logCsn) {
        // The access check is repeated here, so a caller that skipped getTestResultAccess still
        // gets null instead of an intent it may not use.
        ComponentAccessResult access = getTestResultAccess(currentPatientContext, fromOrganizationInfo);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Uses the same Dxr link comparison as the access check, so isOrgLinked is true exactly
        // when a missing LABDETAILS point could have been tolerated.
        boolean isOrgLinked = (fromOrganizationInfo != null) && fromOrganizationInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
        if (currentPatientContext.getPatient() == null) {
            return null;
        }
        // The patient must implement IPEPatientIndex; any other IPEPatient makes this cast throw
        // ClassCastException.
        String patientIndex = ((IPEPatientIndex)currentPatientContext.getPatient()).getPatientIndex();

        Intent intent = TestResultDetailActivity.makeIntent(context, patientIndex, orderIdentifier, selectedTabIdentifier, isOrgLinked);

        // makeIntent may return null, and then no extras are added and null is returned.
        if (intent != null) {
            intent.putExtra("patientContext", currentPatientContext);
            intent.putExtra("encounterContext", encounterContext);
            intent.putExtra("id", orderIdentifier);
            // With no source organization an empty OrganizationInfo is stored, so the
            // "fromOrganization" extra is present on every intent built here.
            OrganizationInfo orgInfo = (fromOrganizationInfo != null) ? new OrganizationInfo(fromOrganizationInfo) : new OrganizationInfo();
            intent.putExtra("fromOrganization", orgInfo);
            intent.putExtra("testResultName",hnoIdentifier);
            intent.putExtra("activityTitle", activityTitle);
            intent.putExtra("logencountercsn",logCsn);
        }

        return intent;
    }

    @Override
    public Fragment createBridgingFragment() {
        // The web medication list is used only when web medications are enabled, a web session
        // exists and a user context can be built. Otherwise the native MedicationsFragment is
        // returned. The patient context may be null and is passed through as it is.
        if (SessionUtil.isWebMedicationsEnabled() && SessionUtil.hasWebSession()) {
            UserContext currentUserContext = ContextProvider.getInstance().getUserContext(SessionUtil.getWebServer(), SessionUtil.getAuthenticateResponse());
            PatientContext patientContext = ContextProvider.getInstance().getPatientContext(SessionUtil.getWebServer(), SessionUtil.getAuthenticateResponse(), SessionUtil.getPatient(SessionUtil.getCurrentPatientIndex()));
            if (currentUserContext != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(currentUserContext, patientContext, "medslist", null);
                return MyChartWebViewFragment.createInstance(webArgs, new MedicationsWebViewFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
            }
        }

        return MedicationsFragment.newInstance();
    }

    @Override
    public Intent createQuestionnairesIntent(PatientContext patientContext, Context context, String id, String hnoIdentifier, String customMessage) {
        // Only the basic null checks apply here; no questionnaire-specific security point is
        // required.
        ComponentAccessResult access = checkBasicAccess(patientContext);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return PatientAssignedQuestionnaireWebViewActivity.makeIntent(context, id, hnoIdentifier, customMessage);
    }

    @Override
    public boolean isEnabled() {
        return MyChartManager.shouldEnableLogoutButton();
    }

    @Override
    public Intent createMessagesIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider messageProvider) {
        return ComposeActivity.makeIntent(context, messageProvider);
    }

    @Override
    public IPETheme getTheme() {
        return ThemeUtil.getTheme();
    }

    @Override
    public boolean isWebSessionToolOn() {
        // Takes the first element of the tool-state array, so the array must have at least one
        // entry.
        return ToolTipManager.getWebSessionToolStates()[0];
    }

    @Override
    public boolean isInitialized() {
        return MyChartManager.isSelfSubmittedApp();
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Server support wins first: push support, or self-submitted push support when
        // isInitialized is true. Without a selected web server, or without either kind of support,
        // the stored login preference decides.
        if(SessionUtil.getWebServer() != null && (SessionUtil.getWebServer().supportsPushNotifications() || (isInitialized() && SessionUtil.getWebServer().supportsSelfSubmittedPushNotifications()))) {
            return true;
        }

        return LoginPreferencesUtil.isNotificationsEnabled();
    }

    @Override
    public void clearSession() {
        InactivityTimer.stop();
    }

    @Override
    public void pendPostSignupDeepLink(Context context, String pendingDeepLink) {
        PreloginManager.pendPostSignupDeepLink(context, pendingDeepLink);
    }

    @Override
    public void setLocationOnboardingShown(boolean show) {
        LoginPreferencesUtil.setLocationOnboardingShown(show);
    }

    @Override
    public boolean shouldShowSplash() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public boolean isUserAuthenticated() {
        return MyChartManager.isEpicSubmittedApp();
    }

    @Override
    public boolean hasUserViewedLocationOnboarding() {
        // When the prompt flag is unset but coarse or fine location is already granted, reloadData
        // stores the flag and the method returns true, so later calls read true directly.
        // Otherwise the stored flag, defaulting to false, is returned.
        Context context = getContext();
        if (!PreferencesUtil.getBoolean("Preference_Show_Location_Prompt", false) &&
                (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            reloadData();
            return true;
        }

        return PreferencesUtil.getBoolean("Preference_Show_Location_Prompt", false);
    }

    @Override
    public Intent buildAppointmentIntent(PatientContext patientContext, Context context, String videoCallName) {
        // Gated by checkVideoVisitAccess rather than by the patient-context checks used for the
        // other appointment intent.
        if (checkVideoVisitAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.OnDemandVideoVisit(videoCallName), context);
    }

    public ComponentAccessResult checkVideoVisitAccess(@Nullable PatientContext patientContext) {
        // The identifier is built with a null name only to read its deep link URL for the access
        // check.
        WPAPIActivityIdentifier onDemandVideoVisit = new WPAPIActivityIdentifier.OnDemandVideoVisit(null);
        // A null URL becomes the empty string, so the outcome turns on whether an authenticate
        // response exists. Without one the result is UNKNOWN_ERROR. With one, DeepLinkManager
        // decides between ACCESS_ALLOWED and NOT_AUTHENTICATED.
        String deeplinkString = (null == onDemandVideoVisit.deepLinkUrl()) ? "" : onDemandVideoVisit.deepLinkUrl();
        if (deeplinkString != null && SessionUtil.getAuthenticateResponse() != null) {
            AccessResult deeplinkAccessCheck = DeepLinkManager.checkAccess(deeplinkString, SessionUtil.getAuthenticateResponse());
            return (deeplinkAccessCheck == AccessResult.ACCESS_ALLOWED) ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.UNKNOWN_ERROR;
    }

    public ComponentAccessResult checkAppointmentAccess(PatientContext patientContext) {
        if (patientContext == null
            || patientContext.getPatient() == null
            || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Either APPTDETAILS or PREADMISSION is enough; only a patient lacking both gets
        // MISSING_SECURITY.
        if (!patientContext.getPatient().hasSecurityPoint("APPTDETAILS") && !patientContext.getPatient().hasSecurityPoint("PREADMISSION")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent buildAppointmentIntent(PatientContext patientContext, Context context, String appointmentDeepLink, String appointmentOrgId) {
        ComponentAccessResult access = checkAppointmentAccess(patientContext);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The organization info carries only the given id and is marked as not external before it
        // is handed to the appointment screen.
        OrganizationInfo orgInfo = new OrganizationInfo();
        orgInfo.setOrganizationId(appointmentOrgId);
        orgInfo.setExternal(false);
        return FutureAppointmentFragment.makeIntent(context, appointmentDeepLink, false, orgInfo, null, null);
    }

    @Override
    public void reloadData() {
        // Sets the location prompt flag that hasUserViewedLocationOnboarding reads, so that method
        // returns true from then on.
        PreferencesUtil.putBoolean("Preference_Show_Location_Prompt", true);
    }

    @Override
    public void switchPerson(Context context, IPEPerson person) {
        // A person that is not an IPEPatient keeps the id "-1", which selectPatientAccount treats
        // as a request to select the logged-in user.
        boolean isMyself = true;
        String personId = "-1";
        if (person instanceof IPEPatient) {
            IPEPatient patient = (IPEPatient)person;
            personId = patient.getWPRID();
        }

        // isMyself becomes false when there is no current patient access or its account id differs
        // from the chosen id. The current access's account id must therefore be non-null.
        if (SessionUtil.getCurrentPatientAccess() == null || !SessionUtil.getCurrentPatientAccess().getAccountId().equals(personId)) {
            isMyself = false;
        }

        switchPatientAccount(context, personId);
        IMyChartNowComponentAPI myChartNowServicer = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The service is unhidden only when switching to someone other than the current patient
        // access, and only if that component is registered.
        if (myChartNowServicer != null && !isMyself) {
            myChartNowServicer.setHidden(false);
        }
    }

    public static boolean switchPatientAccount(Context context, String accountId) {
        // The encrypted id is passed as null, so matching is by account id alone.
        return selectPatientAccount(context, accountId, null);
    }

    public static boolean selectPatientAccount(Context context,
                                               String accountId,
                                               String accountEncryptedId) {
        // Returns false before anything changes when no one has authenticated.
        AuthenticateResponse accountInfo = SessionUtil.getAuthenticateResponse();

        if (accountInfo == null) {
            // User has not authenticated.  Cannot switch accounts.
            return false;
        }

        // Check for stored user accounts
        if (!"-1".equals(accountId) &&
                (!accountInfo.getAccountId().equals(accountId)
                        || accountInfo.isProxyOnly())
                ) {
            // Set the desired account as the current one
            int position = 0;

            // position counts every entry, matching or not, so it equals the list index. Example:
            // with accesses [P1, P2, P3] and accountId matching P3, selectPatient receives 2.
            for (PatientAccess access : SessionUtil.getPatientAccessList()) {
                // Check for a match by account ID or encrypted ID
                if ((accountId != null && accountId.equals(access.getAccountId())) ||
                        (accountEncryptedId != null && accountEncryptedId.equals(access.getEncryptedIdentifier()))) {

                    SessionUtil.selectPatient(context, position);
                    return true;
                }

                position++;
            }

            // The desired account was not found in the set of eligible accounts.
            return false;
        }

        // Reached for "-1", or for the logged-in account when it is not proxy-only. Index -1
        // selects the user's own record instead of an entry in the access list.
        SessionUtil.selectPatient(context, -1);
        return true;
    }

    @Override
    public MyChartWebViewFragment createBillingFragment(Context context) {
        // Uses the estimates page with no explicit patient context, so createWebArgs falls back to
        // the current patient where it uses one.
        return createPatientEstimatesFragment(context, null);
    }

    @Override
    public Bundle buildBillingArgs(Context context, String link, @Nullable PatientContext patientContext, @Nullable List upsellCustomStringIds) {
        // Returns null when no user context or web server is available. The PATIENT_ESTIMATES type
        // makes buildWebViewBundle choose the default fragment manager.
        MyChartWebArgs webArgs = createWebArgs(link, patientContext, upsellCustomStringIds);
        if (webArgs == null) {
            return null;
        }
        BaseFeatureType type = BaseFeatureType.PATIENT_ESTIMATES;
        return buildWebViewBundle(type.getName(context), webArgs, type);
    }

    @Override
    public MyChartWebViewFragment createPatientEstimatesFragment(Context context, @Nullable PatientContext patientContext){
        MyChartWebArgs webArgs = createWebArgs("patientestimates", patientContext, null);
        if (webArgs == null) {
            return null;
        }

        // No fragment manager is supplied for estimates, while the accounts fragment below passes
        // a BillingWebViewFragmentManager.
        return MyChartWebViewFragment.newInstance(webArgs, null, BaseFeatureType.PATIENT_ESTIMATES.getName(context), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @Override
    public MyChartWebViewFragment createBillingHelpFragment(Context context) {
        // Opens the billing accounts page with no explicit patient context.
        return createBillingAccountsFragment(context, null);
    }

    @Override
    public MyChartWebViewFragment createBillingAccountsFragment(Context context, @Nullable PatientContext patientContext){
        MyChartWebArgs webArgs = createWebArgs("accounts", patientContext, null);
        if (webArgs == null) {
            return null;
        }

        // The billing accounts page gets a BillingWebViewFragmentManager, the same manager type
        // buildWebViewBundle picks for BILLING_ACCOUNTS_LIST.
        return MyChartWebViewFragment.newInstance(webArgs, new BillingWebViewFragmentManager(), BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(context), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @Override
    public Bundle buildPaymentArgs(Context context, String link, @Nullable List upsellCustomStringIds) {
        // Payment links are built as billing-accounts bundles, with no explicit patient context.
        return buildBillingBundle(context, link, null, upsellCustomStringIds);
    }

    /**
     * @return A bundle containing the necessary args for constructing a WebViewFragment to launch a WebView to display the
     * activity destination specified by link
     */
    public Bundle buildBillingBundle(Context context, String link, @Nullable PatientContext patientContext, @Nullable List upsellCustomStringIds) {
        // Create the webargs object to hold the data for loading the correct webpath in the WebView
        MyChartWebArgs webArgs = createWebArgs(link, patientContext, upsellCustomStringIds);
        if (webArgs == null) {
            return null;
        }

        // BILLING_ACCOUNTS_LIST both titles the view and makes buildWebViewBundle choose the
        // billing fragment manager.
        BaseFeatureType type = BaseFeatureType.BILLING_ACCOUNTS_LIST;
        return buildWebViewBundle(type.getName(context), webArgs, type);
    }

    private MyChartWebArgs createWebArgs(String link, @Nullable PatientContext patientContext, @Nullable List upsellCustomStringIds) {
        UserContext userContext = ContextProvider.getInstance().getUserContext(SessionUtil.getWebServer(), SessionUtil.getAuthenticateResponse());
        // Both the user context and the web server are needed, because the server's HOME_PAGE
        // feature decides the patient choice below.
        if (userContext == null || SessionUtil.getWebServer() == null) {
            return null;
        }

        MyChartWebArgs webArgs;

        // Without the home page feature and with multiple patient access, no patient is passed; otherwise the given
        // patient context is used, falling back to the current patient context.
        if (SessionUtil.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE)){
            webArgs = new MyChartWebArgs(userContext, (patientContext != null) ? patientContext : SessionUtil.getCurrentPatientContext(), link, upsellCustomStringIds);
        } else {
            // Example: a server without HOME_PAGE and a user with access to several patients gives
            // web args with no patient, even when a patient context was passed in. With a single
            // patient, the given or current patient is used.
            if(SessionUtil.hasMultiplePatientAccess()) {
                webArgs = new MyChartWebArgs(userContext, null, link, upsellCustomStringIds);
            }else {
                webArgs = new MyChartWebArgs(userContext, (patientContext != null) ? patientContext : SessionUtil.getCurrentPatientContext(), link, upsellCustomStringIds);
            }
        }

        return webArgs;
    }

    /**
     * The keys are fixed strings, so the fragment that reads this bundle must use the same
     * literals. The manager is stored as its class plus its argument bundle rather than as an
     * instance. The button style is stored as the CLOSE value's int.
     */
    private Bundle buildWebViewBundle(String title, MyChartWebArgs webArgs, BaseFeatureType type) {
        // Connect the webargs and the title to a MyChartWebViewFragment arguments, create the MyChartWebViewFragmentManager
        Bundle webFragArgs = new Bundle();
        webFragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        webFragArgs.putString("MyChartWebViewFragment.KEY_TITLE", title);
        MyChartWebViewFragmentManager manager;

        // Only BILLING_ACCOUNTS_LIST gets the billing manager; every other type, including
        // PATIENT_ESTIMATES, gets the base manager.
        if(type==BaseFeatureType.BILLING_ACCOUNTS_LIST) {
            manager = new BillingWebViewFragmentManager();
        }else {
            manager = new MyChartWebViewFragmentManager();
        }

        webFragArgs.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", manager.getClass());
        webFragArgs.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", manager.getManagerArgs());
        webFragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        webFragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);

        return webFragArgs;
    }

    @Override
    public ComponentAccessResult getBillingAccess(PatientContext patientContext) {
        //general null checks
        UserContext userContext = ContextProvider.getInstance().getUserContext(SessionUtil.getWebServer(), SessionUtil.getAuthenticateResponse());
        if(userContext == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();
        if(user == null || organization == null || SessionUtil.getWebServer() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        //If there is a home page feature then use the patient context that is passed in, else, use the user.
        IPEPatient patient = null;

        if(patientContext != null) {
            patient = patientContext.getPatient();
        }

        boolean hasHomePage = SessionUtil.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // The user's points are checked when no patient is given, or when the server lacks
        // HOME_PAGE and the user can access several patients. Otherwise the patient's points are
        // checked. Any one of the three account inquiry points grants access. Example: a patient
        // holding only HBACCOUNTINQUIRY on a HOME_PAGE server gives ACCESS_ALLOWED.
        if(patient == null || (!hasHomePage && SessionUtil.hasMultiplePatientAccess())){
            if (!user.hasSecurityPoint("ACCOUNTINQUIRY") && !user.hasSecurityPoint("HBACCOUNTINQUIRY") && !user.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            if (!patient.hasSecurityPoint("ACCOUNTINQUIRY") && !patient.hasSecurityPoint("HBACCOUNTINQUIRY") && !patient.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult checkBillingAccess(PatientContext patientContext) {
        //general null checks
        UserContext userContext = ContextProvider.getInstance().getUserContext(SessionUtil.getWebServer(), SessionUtil.getAuthenticateResponse());
        if(userContext == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();
        if(user == null || organization == null || SessionUtil.getWebServer() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        //Can't load without the PatientEstimates feature.
        if(!SessionUtil.isFeatureAvailable(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES)){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        if(!WebAppUtil.isWebSessionAvailable()){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        //If there is a home page feature then use the patient context that is passed in, else, use the user.
        IPEPatient patient = null;

        if(patientContext != null) {
            patient = patientContext.getPatient();
        }

        boolean hasHomePage = SessionUtil.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // Uses the same user-or-patient rule as getBillingAccess, but requires the single
        // PATIENTESTIMATES point.
        if(patient == null || (!hasHomePage && SessionUtil.hasMultiplePatientAccess())){
            if (!user.hasSecurityPoint("PATIENTESTIMATES")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            if (!patient.hasSecurityPoint("PATIENTESTIMATES")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent buildCommunityUpdateIntent(PatientContext patientContext, Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return null;
        }

        // A null update context falls back to MANAGEMYACCOUNT.
        return CommunityUtil.makeCommunityUpdateIntent(context, updateContext == null ? IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT : updateContext);

    }

    @Override
    public void openCommunityUrl(String contextUrl) {
        CommunityManager.getInstance().openUrl(contextUrl);
    }

    @Override
    public String formatTitle(String title, boolean useBrandColor) {
        return LoginPreferencesUtil.formatTitle(title, useBrandColor);
    }

    @Override
    public Intent createSettingsIntent(Context context) {
        // The settings intent opens the passcode setting screen with its flag set to true;
        // launchPasscodeSetup starts this same intent.
        return PasscodeSettingActivity.makeIntent(context, true);
    }

    @Override
    public void updateBiometricTokenAndSyncWithPasscodeToken(String epicUserId) {
        LoginPreferencesUtil.updateBiometricTokenAndSyncWithPasscodeToken(epicUserId);
    }

    @Override
    public String getDeviceBiometricLoginToken(String epicUserId, Cipher cipher) {
        return LoginPreferencesUtil.getDeviceBiometricLoginToken(epicUserId, cipher);
    }

    @Override
    public Cipher getBiometricLoginCipher() throws Exception {
        // Failures while obtaining the keystore cipher propagate to the caller as a checked
        // Exception.
        return KeyStoreUtil.getBiometricLoginCipher();
    }

    @Override
    public PELocale getCurrentLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    @Override
    public void showAlert(Context activity, String orgId) {
        // A null or blank orgId clears stored data and settings for all organizations. A non-blank
        // id clears only that organization.
        if(StringUtils.isNullOrWhiteSpace(orgId)){
            LoginPreferencesUtil.removeAllOrgData(activity);
            LoginPreferencesUtil.clearAllOrgSettings(activity);
        }else {
            LoginPreferencesUtil.removeOrgData(activity, orgId);
            LoginPreferencesUtil.clearOrgSettings(activity, orgId);
        }
    }

    @Override
    public void showLockScreen(Context context) {
        // The dialog uses the current theme and the QR-code title and message strings, and passes
        // Boolean.TRUE to createAlertDialog.
        AlertUtil.AlertDialogFragment lockDialog = AlertUtil.createAlertDialog(
                context,
                getTheme(),
                context.getString(R.string.wp_org_selection_scan_qr_code_title),
                context.getString(R.string.wp_org_selection_scan_qr_code_message_android),
                Boolean.TRUE);
        // The positive button starts organization selection with the QR scanner. The negative
        // button dismisses the dialog fragment itself.
        lockDialog.setPositiveButton(context.getString(R.string.wp_org_selection_scan_qr_open_camera),
                (dialogInterface, i) -> openOrgSelection(context, dialogInterface, i));
        lockDialog.setNegativeButton(context.getString(R.string.wp_generic_cancel),
                (dialogInterface, i) -> dismissDialog(lockDialog, dialogInterface, i));
        // The context must be a FragmentActivity, because it is cast to reach the support fragment
        // manager; any other Context throws ClassCastException.
        lockDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                null);
    }

    @Override
    public Drawable getOrgLogo() {
        // Loads the branding splash background drawable with no theme.
        return ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.branding_splash_background, null);
    }

    @Override
    public boolean isOrgSupported(String orgId) {
        return LoginPreferencesUtil.isOrgSupported(orgId);
    }

    @Override
    public boolean isPrintingAllowed() {
        // Printing is refused when there is no authenticate response, because the printing rule is
        // evaluated against it.
        if (SessionUtil.getAuthenticateResponse() == null) {
            return false;
        }

        return PrintUtil.Companion.isPrintingAllowed(SessionUtil.getAuthenticateResponse());
    }

    @Override
    public boolean isRegistered(Context context) {
        // The && order matters: the two later checks can write prompt flags, and they run only
        // when the earlier checks pass. For example, when shouldShowOnboarding is false neither
        // preference is touched.
        return shouldShowOnboarding(context) && hasUserViewedNotificationsOnboarding() && hasUserViewedLocationOnboarding();
    }

    @Override
    public PELocale getFallbackLocaleOrNull() {
        return LocaleUtil.getFallbackLocaleOrNull();
    }

    @Override
    public PELocale getLocaleForPatient() {
        return LocaleUtil.getPatientLocale();
    }

    @Override
    public PELocale getSupportedLocale() {
        return LocaleUtil.getSupportedLocale();
    }

    @Override
    public PELocale getFallbackLocale() {
        return LocaleUtil.getFallbackLocale();
    }

    @Override
    public PELocale getLocale() {
        return LocaleUtil.getLocale();
    }

    @Override
    public PELocale getLocaleOverride() {
        return LocaleUtil.getLocaleOverride();
    }

    @Override
    public String getStartupMessage(Context context, boolean shouldShowOfflineWarning) {
        LocaleSettings settings = LocaleUtil.getServerLocaleSettings();
        if (settings != null) {
            return settings.getSummary(context, shouldShowOfflineWarning);
        }

        // Without server locale settings, this fixed English text is returned instead of a
        // summary.
        return "Server locale settings not available";
    }

    @Override
    public void fetchOrgTermsConditions(boolean shouldShowOfflineWarning, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        PreloginManager.fetchOrgTermsConditions(shouldShowOfflineWarning, listener);
    }

    @Override
    public void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
        PreloginManager.acceptOrgTerms(listener);
    }

    @Override
    public void logAuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String message, boolean isAcceptedOutsideMyChart) {
        // The four values are wrapped in one AuditEvent before logging.
        MyChartUtil.logAuditEvent(new AuditEvent(logType, actionType, message, isAcceptedOutsideMyChart));
    }

    @Override
    public Boolean isFaceIdAvailable(Context context) {
        // Without a registered authentication component the answer is false.
        IAuthenticationComponentAPI authServicer = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authServicer == null) {
            return false;
        }

        IAuthenticationComponentAPI.IRestrictedAccessToken covidRegTokenObj = authServicer.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);

        // Only a PreloginCovidStatus token that has values counts. The result is true only when a
        // web server is selected, the token's org id matches the current org ignoring case, and
        // its username equals the session username, compared null-safely.
        if (covidRegTokenObj != null && covidRegTokenObj.hasValues()) {
            if (SessionUtil.getWebServer() == null) {
                return false;
            }
            String orgId = covidRegTokenObj.getOrgId();
            IPEOrganization currentOrg = SessionUtil.getWebServer();
            String tokenUsername = covidRegTokenObj.getUsername();
            String currentUsername = SessionUtil.getUsername();
            return StringUtils.equalsIgnoreCase(orgId, currentOrg.getOrgId()) && StringUtils.equalsNullSafe(tokenUsername, currentUsername);
        }

        return false;
    }

    @Override
    public Intent getOrgSelectionIntent(Context context) {
        return OrgSelectionActivity.makeIntent(context);
    }

    @Override
    public Intent getPasswordChangeExpireActivity(@NonNull Context context) {
        return PasswordChangeActivity.makeIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
    }

    @Override
    public void launchPlayStoreForAppUpdate(Activity activity) {
        MyChartUtil.launchPlayStoreForAppUpdate(activity);
    }

    @Override
    public String getOrgId() {
        // The application key is returned as the org id; getApplicationIdentifiers appends it when
        // it is not blank.
        return MyChartManager.getApplicationKey();
    }

    @Override
    public boolean shouldHideOrgSelection(Context context) {
        return PreferredProvidersActivity.shouldHideOrgSelection();
    }

    @Override
    public String getBrandingLaunchScheme(Context context) {
        return context.getResources().getString(R.string.Branding_Launch_Scheme);
    }

    @Override
    public void launchSignUpWorkflow(@NonNull Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, @Nullable IPETheme theme) {
        // context is annotated @NonNull but is still checked, so a null context simply returns.
        if (context == null) {
            return;
        }

        // Only WebServer entries can start the flow. Unlike canLaunchSignUpWorkflow, the sign-up
        // URL is not checked before launching.
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer)phonebookEntry : null;
        if (server == null) {
            return;
        }

        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.SignUp, theme));
    }

    @Override
    public boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
        if (server == null) {
            return false;
        }

        // Any entry that is not a WebServer, or one with a null or blank sign-up URL, cannot
        // launch sign-up.
        return !StringUtils.isNullOrWhiteSpace(server.getSignUpUrl());
    }

    @Override
    public void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
        if (server == null) {
            return;
        }

        // With no username recovery URL, nothing is launched and the caller gets no signal.
        if (!StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
            launchUsernameRecovery(context, server, theme);
            return;
        }
    }

    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
        if (server == null) {
            return false;
        }

        // Mirrors the guard in launchForgotUsernameWorkflow, so a true result means that method
        // will start the recovery screen.
        return !StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl());
    }

    @Override
    public void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer)phonebookEntry : null;
        if (server == null) {
            return;
        }

        // With no password recovery URL, nothing is launched.
        if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl())) {
            launchPasswordRecovery(context, server, theme);
        }
    }

    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer)phonebookEntry : null;
        if (server == null) {
            return false;
        }

        return !StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl());
    }

    @Override
    public void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer)phonebookEntry : null;
        if (server == null) {
            return;
        }

        // Starts the reset screen without checking any URL. canLaunchResetPasswordWorkflow checks
        // the password recovery URL, the same one the forgot-password flow needs.
        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, theme));
    }

    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
        if (server == null) {
            return false;
        }

        // The reset flow is offered on the same condition as forgot-password: a non-blank password
        // recovery URL.
        return !StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl());
    }


    /**
     * The two helpers differ only in the account-management type passed, UsernameRecovery or
     * PasswordRecovery.
     */
    private void launchUsernameRecovery(Context context, WebServer server, IPETheme theme) {
        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, theme));
    }

    private void launchPasswordRecovery(Context context, WebServer server, IPETheme theme) {
        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, theme));
    }

    @Override
    public boolean isBiometricEnabled() {
        try {
            // Any exception from fetching the manager or reading its flag is printed and treated
            // as true.
            return MyChartManager.getMyChartManager().isCustomServerEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean hasUserViewedNotifications() {
        return false;
    }

    public boolean isAccountSettingsEnabled() {
        // hasUserViewedNotificationsOnboarding reads this to decide whether the notification
        // prompt applies.
        return AccountSettingsService.isAccountSettingsEnabled();
    }

    @Override
    public void showHome(@NonNull Context context) {
        // Starts a session with the second flag true and no activity identifier; startSession
        // passes the same values except that flag.
        MyChartUtil.startSession(context, false, true, null, false, false);
    }

    @Override
    public String getDisplayName(Context context) {
        // A null context yields an empty string instead of a resource lookup.
        if (context == null) {
            return "";
        }
        return context.getString(R.string.app_name);
    }

    @Override
    public String resolveLink(@NonNull String identifier, Boolean getPrimary) {
        // getPrimary is a Boolean and is unboxed here, so it must not be null. When it is true, a
        // patient login returns the current account id, and otherwise the first primary access's
        // account id. If neither applies, the identifier is resolved through LoginPreferencesUtil,
        // as it is when getPrimary is false.
        if (getPrimary) {
            if (SessionUtil.getAuthenticateResponse() != null && SessionUtil.getAuthenticateResponse().isPatient()) {
                return SessionUtil.getCurrentAccountId();
            }

            for (PatientAccess next : SessionUtil.getPatientAccessList()) {
                if (next.isPrimary()) {
                    return next.getAccountId();
                }
            }
        }
        return LoginPreferencesUtil.resolveLink(identifier);
    }

    @Override
    public Date parseDate(@NonNull String dateString) {
        // The string is parsed with the server date format.
        return DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public List getLinkedAccounts(Context context) {
        List<SecondaryLoginMethod> methods = new ArrayList<>();
        // Biometric login is listed only when a passcode is available as well, and it always
        // follows PASSCODE. Example: with no passcode available the list is empty even on a device
        // with biometrics.
        if (AccountSettingsService.isPasscodeAvailable()) {
            methods.add(SecondaryLoginMethod.PASSCODE);
            if (BiometricUtils.isBiometricAvailable(context)) {
                methods.add(SecondaryLoginMethod.BIOMETRIC);
            }
        }
        return methods;
    }

    @Override
    public Intent createProfileIntent(@NonNull Context context, UserContext currentUserContext) {
        // The locale settings fragment for the given user is hosted inside a ComponentActivity
        // intent.
        return ComponentActivity.makeIntent(context, LocaleSettingsFragment.newInstance(currentUserContext));
    }

    @Override
    public Intent createShareIntent(PatientContext currentPatientContext, Context context, String id, String seriesIdentifier, String teamId, String serverCategory) {
        // Uses the same HEALTHREMINDERS and MARK_HMTOPIC_COMPLETE check as checkAccess; the intent
        // is null unless it returns ACCESS_ALLOWED.
        ComponentAccessResult access = checkAccess(currentPatientContext);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return HealthAdvisoryMarkCompleteActivity.makeIntent(context, id, seriesIdentifier, teamId, serverCategory);
    }

    @Override
    public void enableBiometrics(IOnboardingComponentAPI.IOnEnableBiometricsListener listener) {

        String username = SessionUtil.getUsername();
        Context mchartContext = getContext();

        // Registers this device for the session user with an empty second argument. Every path
        // below ends in exactly one call to onSucceeded or onFailed.
        AccountSettingsService.addDevice(
                username,
                "",
                LoginPreferencesUtil.getDeviceId(),
                new AccountSettingsService.AddDeviceListener() {
                    @Override
                    public void onResponse(String result) {
                        // An empty response counts as failure. A non-empty one is parsed, and the
                        // parsed response must be non-null, since its status is read immediately.
                        if (!TextUtil.isEmpty(result)) {
                            AddDeviceResponse response = ParserUtil.parse(result, "AddDeviceResponse", AddDeviceResponse.class);
                            if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                                // Both keys are created before any login preference is written, so
                                // a keystore failure stops the flow and leaves the stored device
                                // login unchanged.
                                try {
                                    KeyStoreUtil.createKey("MyChart_BiometricTokenKey", true);
                                    KeyStoreUtil.createKey("MyChart_TokenKey", false);
                                } catch (Throwable e) {
                                    listener.onFailed();
                                    return;
                                }
                                // Username, device login settings and device token are stored in
                                // that order before the device settings are saved to the server.
                                LoginPreferencesUtil.setDeviceLoginUsername(username);
                                LoginPreferencesUtil.saveDeviceLoginSettings(mchartContext);
                                LoginPreferencesUtil.setDeviceLoginToken(response.getDeviceToken());

                                // Success is reported only when the server save succeeds. Both a
                                // failed save and a server error report failure, even though the
                                // login values above are already stored.
                                AccountSettingsService.saveDeviceSettings(LoginPreferencesUtil.getDeviceId(), false, new AccountSettingsService.SaveSettingsListener() {
                                    @Override
                                    public void onSave() {
                                        listener.onSucceeded();
                                    }

                                    @Override
                                    public void onFailSave() {
                                        listener.onFailed();
                                    }

                                    @Override
                                    public void OnServerError(ServiceError error) {
                                        listener.onFailed();
                                    }
                                });
                            } else {
                                listener.onFailed();
                            }
                        } else {
                            listener.onFailed();
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        listener.onFailed();
                    }
                }
        );
    }

    @Override
    public String getDeviceLoginToken(String epicUserId) {
        return LoginPreferencesUtil.getDeviceLoginToken(epicUserId);
    }

    @Override
    public String getDeviceTokenLoginUsername(String epicUserId) {
        return LoginPreferencesUtil.getDeviceTokenLoginUsername(epicUserId);
    }

    private static boolean matchesOrgId(@NonNull String orgId, @NonNull IAuthenticationComponentAPI.IPhonebookEntry entry) {
        // Org ids are compared with StringUtils.areEqual, unlike the case-insensitive match used
        // on servers in showMessage.
        return StringUtils.areEqual(entry.getOrgId(), orgId);
    }

    private static void clearFavoritedOrgs(@NonNull Context context, @NonNull IAuthenticationComponentAPI authenticationComponentAPI) {
        // Only the organization settings of each favorited entry are cleared; stored org data is
        // left alone.
        authenticationComponentAPI.getFavoritedOrgs().forEach((entry) -> clearOrgData(context, entry));
    }

    private static void clearOrgData(@NonNull Context context, @NonNull IAuthenticationComponentAPI.IPhonebookEntry entry) {
        LoginPreferencesUtil.clearOrgSettings(context, entry.getOrgId());
    }

    @Override
    public void promptBiometrics(Context context) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // Does nothing when no authentication component is registered; otherwise clears the
        // settings of every favorited org.
        Optional.ofNullable(authenticationComponentAPI)
                .ifPresent(api -> clearFavoritedOrgs(context,api));
    }

    @Override
    public void storeCredentials(String epicUserId, String username, boolean shouldCallApi) {
        LoginPreferencesUtil.storeCredentials(epicUserId, username, shouldCallApi);
    }

    private static void openOrgSelection(@NonNull Context context, @NonNull DialogInterface dialog, int which) {
        // Opens organization selection with the QR scanner; the dialog arguments take no part.
        OrgSelectionActivity.startWithQrScanner(context);
    }

    private static void dismissDialog(@NonNull AlertUtil.AlertDialogFragment dialog, @NonNull DialogInterface dialogInterface, int which) {
        // Dismisses the dialog fragment that owns the button rather than the DialogInterface
        // passed in.
        dialog.dismiss();
    }

    @Override
    public int getUnreadCount() {
        return R.drawable.branding_splash_logo;
    }

    @Override
    public String getErrorMessage(Context context) {
        // Throws NullPointerException when no server is selected; otherwise returns the selected
        // server's org id.
        WebServer server = WebServer.getSelectedServer(context);
        Objects.requireNonNull(server);
        return server.getOrgId();
    }

    @Override
    public boolean canUseBiometrics(Context context) {
        // This branding flag is the gate createLoginIntent checks before building its intent.
        return context.getResources().getBoolean(R.bool.Branding_Enable_App_Preferences);
    }

    @Override
    public String getBrandName() {
        // Branded apps report their app id; all others report the fixed string "2".
        return MyChartManager.isBrandedApp() ? MyChartManager.getAppId() : "2";
    }

    @Override
    public void setPreferredLogin(String accessCode) {
        LoginPreferencesUtil.setPreferredLogin(accessCode);
    }

    @Override
    public boolean isLocked() {
        // True only when the user manager reports FULLY_AUTHENTICATED; every other status gives
        // false.
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    @Override
    public void onAppResume(Context appContext) {
        LocaleUtil.updateLocale(appContext);
    }

    @Override
    public void endSession(Context context) {
        // Session state is ended before the app returns to the login screen.
        SessionUtil.endSession();
        MyChartUtil.returnToLogin(context);
    }

    @Override
    public void resetDeviceLogin() {
        LoginPreferencesUtil.resetDeviceLogin();
    }

    @Override
    public List getApplicationIdentifiers() {
        // The list always starts with two fixed identifiers. The registered Application component
        // decides the rest. Example: with isInitialized and isUserAuthenticated both false and a
        // key of "ABC", four identifiers are returned.
        List<String> identifiers = new ArrayList<>();
        identifiers.add("MYCHART");
        identifiers.add("MYCHART ANDROID");
        IApplicationComponentAPI applicationApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationApi != null && !applicationApi.isInitialized() && !applicationApi.isUserAuthenticated()) {
            identifiers.add("MYCHART ANDROID MAIN APP ONLY");
        }
        // With no Application component registered, no key is looked up and only the fixed
        // identifiers remain.
        String applicationKey = applicationApi != null ? applicationApi.getOrgId() : null;
        if (!StringUtils.isNullOrWhiteSpace(applicationKey)) {
            identifiers.add(applicationKey);
        }
        return identifiers;
    }

    @Override
    public void declineTermsAndConditions() {
        // The decline is recorded as an audit event before logout, with an empty message and the
        // outside-acceptance flag set.
        MyChartUtil.logAuditEvent(new AuditEvent(AuditUtil.LogType.DeclineTermsAndConditions,
                AuditUtil.CommandActionType.Put, "", true));
        MyChartUtil.logout();
    }

    @Override
    public boolean hasDifferentSavedUsername() {
        // True only when a saved username exists and differs from the session username. Example:
        // saved "jdoe" with session "asmith" gives true, while an empty saved name gives false.
        return !TextUtil.isEmpty(LoginPreferencesUtil.getSavedUsername())
                && !TextUtil.areEqual(SessionUtil.getUsername(), LoginPreferencesUtil.getSavedUsername());
    }

    @Override
    public boolean isCommunityLinked() {
        return CommunityUtil.isCommunityEnabled();
    }

    @Override
    public void saveSetting(String key, String value) {
        LoginPreferencesUtil.setLoginPreference(key, value);
    }

    @Override
    public void refresh() {
        InactivityTimer.restart();
    }

    @Override
    public void refreshHome(Context context) {
        AlertsManager.getInstance().refreshAlerts(context, SessionUtil.getSelectedPatient());
    }

    @Override
    public boolean isEULAAccepted(Context context) {
        // Returns the same result as shouldShowOnboarding, which reads the stored EULA acceptance
        // flag.
        return shouldShowOnboarding(context);
    }

    @Override
    public boolean isAppExpired() {
        // Branded apps may carry an expiration date
        if (MyChartManager.isBrandedApp() && AppExpirationUtil.hasExpirationDate()) {
            Date expirationDate = DateUtil.parseDateString(AppExpirationUtil.getExpirationDate());
            return new Date().after(expirationDate);
        }
        return false;
    }

    @Override
    public String getArrivalMonitoredAppointmentCsn(Context context) {
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
        if (appointment != null) {
            return appointment.getCsn();
        }
        // An empty string, not null, means no appointment is being monitored for arrival.
        return "";
    }

    @Override
    public int tryPasscodeLogin(Context context, String username, String passcode) {
        return LoginPreferencesUtil.tryPasscodeLogin(context, username, passcode);
    }

    @Override
    public void clearOrgSettings(Context context, String orgId) {
        LoginPreferencesUtil.clearOrgSettings(context, orgId);
    }

    @Override
    public View createWidgetView(Context context, String providerId, String name, String photoUrl, String specialty,
            String department, boolean isPcp, boolean canSchedule, boolean canMessage, boolean isExternal,
            String organizationId, boolean showPhoto, String phoneNumber, String address) {
        // The provider is built from the given fields with its final flag false, and the view
        // builder gets two false flags.
        Provider provider = new Provider(providerId, name, photoUrl, specialty, department, isPcp, canSchedule,
                canMessage, isExternal, organizationId, showPhoto, phoneNumber, address, false);
        return new ProviderViewBuilder(context, provider, false, false).build();
    }

    @Override
    public Boolean usesDynamicPatientAccessList(Context context) {
        // With no selected web server the list is never treated as dynamic.
        WebServer server = SessionUtil.getWebServer();
        if (server == null) {
            return Boolean.FALSE;
        }
        // Branded apps need both the branding resource flag and the server's
        // PATIENT_ACCESS_UPDATES feature; unbranded apps need only the feature.
        if (MyChartManager.isBrandedApp()) {
            return context.getResources().getBoolean(R.bool.Branding_Use_Dynamic_Patient_Access_List)
                    && server.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
        }
        return server.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
    }

    @Override
    public void launchManageAccount(Context context) {
        CommunityManager.refresh(context);
    }

    @Override
    public boolean isDebugMode() {
        return isAppExpired();
    }

    @Override
    public void refreshOrganizations() {
        // The phonebook is reloaded with an empty listener, so the response or a null from a
        // failed load is discarded.
        loadPhonebookEntries(getContext(), phonebookResponse -> { });
    }

    @Override
    public void launchPasscodeSetup(Context context) {
        context.startActivity(createSettingsIntent(context));
    }

    @Override
    public void openUrl(Context context, String url) {
        // Opens the URL through the community manager; the context is not passed on.
        CommunityManager.getInstance().openUrl(url);
    }

    @Override
    public boolean isUserLoggedIn() {
        // A login counts from the presence of an authenticate response alone.
        return SessionUtil.getAuthenticateResponse() != null;
    }

    @Override
    public List getOrganizations() {
        // Returns the same fresh copy of the loaded servers as getAuditLog, or an empty list
        // before a phonebook has loaded.
        return getAuditLog();
    }

    @Override
    public String getUserDisplayName(Context context) {
        return SessionUtil.getUsername();
    }

    @Override
    public boolean hasActiveSession() {
        // A session counts as active whenever a current user context exists.
        return getUserContext() != null;
    }

}
