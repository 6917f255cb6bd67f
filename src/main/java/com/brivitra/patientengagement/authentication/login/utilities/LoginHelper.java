/*
 * Runs a multi-step login and reports its progress as broadcast intents. Each public perform*Login
 * method builds a LoginRequest; performLogin refuses overlapping attempts through a static flag
 * and calls the login web service, and handleAuthResponse turns the server status into an error or
 * a call to completeFullLogin. completeFullLogin walks a fixed chain of steps: a step that must
 * wait for a callback, web call or activity returns false, and its completion sets a done flag on
 * the shared AuthenticateResponse and re-enters the chain from the top, skipping finished steps.
 * The get* helpers read event details back, and the populate* helpers fill gaps in LoginFeature
 * items.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * All state lives in static fields shared by every caller, so the class tracks at most one login
 * at a time; the receivers and the launch deep link belong to whichever login is currently
 * running.
 */
public class LoginHelper {

    /**
     * Set to true by performLogin only after its checks pass, and set back to false by handleError
     * and by the success branch of completeFullLogin. While it is true, a new performLogin call is
     * refused without touching this flag.
     */
    private static boolean _alreadyLoggingIn;

    /**
     * Each receiver field holds at most one receiver for one asynchronous step. Its synchronized
     * getter creates it lazily, its reset method unregisters and clears it before each new
     * registration, and its own onReceive clears it after firing once.
     */
    private static BroadcastReceiver brandingSettingsBroadcastReceiver = null;
    private static BroadcastReceiver mychartRefBroadcastReceiver = null;
    private static BroadcastReceiver twoFactorAuthenticationBroadcastReceiver = null;
    private static BroadcastReceiver passwordChangeBroadcastReceiver = null;
    private static BroadcastReceiver secondaryLoginSetupBroadcastReceiver = null;
    private static BroadcastReceiver termsAndConditionsBroadcastReceiver = null;

    /**
     * These keys are used both to write the event extras in sendLoginEvent and to read them in the
     * public getters, so a key changed on one side only breaks the other side.
     */
    private static final String LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode";
    private static final String LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode";
    private static final String LOGIN_ORG_ID_KEY = "LoginHelper.OrgId";
    private static final String LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink";
    private static final String LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue";
    private static final String LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin";

    /**
     * Extra read from the MyChartRef completion broadcast; when present, its value becomes the
     * deep link attached to the success event.
     */
    private static final String LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink";

    /**
     * SharedPreferences file and key holding the identifier of the last organization whose login
     * completed; saveLastLoginOrg writes it and getLastLoginOrg reads it.
     */
    private static final String LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs";
    private static final String LOGIN_LAST_ORG_KEY = "LastLoginOrgId";

    /**
     * The int values, not the enum constants, travel in intent extras, so getValue and fromInt
     * must stay in step. For example, LOGIN_ERROR is written as 2, and fromInt(2) gives
     * LOGIN_ERROR back.
     */
    public enum LoginEventCode {
        UNKNOWN(-1),
        START_LOGIN(1),
        LOGIN_ERROR(2),
        LOGIN_SUCCESS(3);

        private final int _value;

        LoginEventCode(int value)
        {
            _value = value;
        }

        /**
         * Package-private and static so sendLoginEvent and getEventCode can turn a constant into
         * its extra value, for example UNKNOWN into -1 as the missing-extra default.
         */
        static int getValue(LoginEventCode eventCode)
        {
            return eventCode._value;
        }

        /**
         * Any number without a case maps to UNKNOWN, including -1 itself and values such as 0 or
         * 7, so an absent or foreign event code never throws.
         */
        public static LoginEventCode fromInt(int value) {
            switch (value) {
                case 1:
                    return START_LOGIN;
                case 2:
                    return LOGIN_ERROR;
                case 3:
                    return LOGIN_SUCCESS;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Set by the MyChartRef completion receiver from its broadcast. On success, completeFullLogin
     * adds SwitchPersonContext to its options and sends it with the LOGIN_SUCCESS event. Nothing
     * in this class clears it afterwards.
     */
    private static IDeepLink _launchDeepLink;

    /**
     * A null intent gives null, and so does an intent without the extra. Only the success event is
     * sent with a deep link, so error and start events always yield null here.
     */
    public static IDeepLink getDeepLink(Intent intent) {
        return Optional.ofNullable(intent)
                .map(i -> (IDeepLink) i.getSerializableExtra(LOGIN_DEEP_LINK_KEY))
                .orElse(null);
    }

    /**
     * A null intent and an intent without the extra both end as UNKNOWN, because the default -1
     * passes through fromInt to UNKNOWN.
     */
    public static LoginEventCode getEventCode(Intent intent) {
        return Optional.ofNullable(intent)
                .map(i -> i.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.getValue(LoginEventCode.UNKNOWN)))
                .map(LoginEventCode::fromInt)
                .orElse(LoginEventCode.UNKNOWN);
    }

    /**
     * The result code is written only on LOGIN_ERROR events, through the values map, so
     * START_LOGIN and LOGIN_SUCCESS intents give UNKNOWN here.
     */
    public static LoginResultCode getResultCode(Intent intent) {
        return Optional.ofNullable(intent)
                .map(i -> i.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.getValue()))
                .map(LoginResultCode::fromInt)
                .orElse(LoginResultCode.UNKNOWN);
    }

    /**
     * Returns the org id that sendLoginEvent copied from the request's phonebook entry, or null
     * for a null intent or a missing extra.
     */
    public static String getOrgId(Intent intent) {
        return Optional.ofNullable(intent)
                .map(i -> i.getStringExtra(LOGIN_ORG_ID_KEY))
                .orElse(null);
    }

    /**
     * Throws IllegalStateException when no Application component API is registered or when its
     * context is null, since Optional.map turns a null context into an empty result. Most steps
     * call this, so the login cannot go on without that component.
     */
    private static Context getAppContext() {
        return Optional.ofNullable(ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(IApplicationComponentAPI::getContext)
                .orElseThrow(() -> new IllegalStateException("IApplicationComponentAPI::getAppContext is null!"));
    }

    /**
     * Builds one event intent with a fixed action. The event code, org id and token flag are
     * always set; each map entry becomes an int extra under its own key; the issue and deep link
     * are added only when they are not null. The same intent is handed to LoginFragment as its
     * pending event before it is broadcast.
     */
    private static void sendLoginEvent(LoginEventCode eventCode,
                                       Map<String, Integer> values,
                                       IAuthenticationComponentAPI.LoginRequest loginRequest,
                                       ReportableIssue reportableIssue,
                                       IDeepLink deepLink) {
        Context context = getAppContext();
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        intent.putExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.getValue(eventCode));
        // loginRequest and its entry must not be null here, since their org id is read
        // unconditionally.
        intent.putExtra(LOGIN_ORG_ID_KEY, loginRequest.getEntry().getOrgId());

        // True for TOKEN and OAUTH_TOKEN requests and false for PASSWORD and DEVICE_TOKEN ones;
        // isTokenAuthEvent reads this flag back.
        boolean isTokenAuth = (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN ||
                              loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN);

        intent.putExtra(LOGIN_IS_TOKEN_KEY, isTokenAuth);

        // Each key of values becomes its own extra. For example, handleError passes one entry
        // LOGIN_RESULT_CODE_KEY with the result code's int value, which getResultCode later reads.
        if (values != null) {
            for (String s : values.keySet()) {
                intent.putExtra(s, values.get(s));
            }
        }

        if (reportableIssue != null) {
            intent.putExtra(LOGIN_REPORTABLE_ISSUE_KEY, reportableIssue);
        }

        if (deepLink != null) {
            intent.putExtra(LOGIN_DEEP_LINK_KEY, deepLink);
        }
        // The pending event is stored before the broadcast goes out, so LoginFragment holds the
        // same intent that listeners receive.
        LoginFragment.setPendingLoginEvent(intent);
        BroadcastManager.sendBroadcast(context, intent);
    }

    /**
     * Ends the current login with an error: the Application component is reset, a LOGIN_ERROR
     * event carries the result code and the optional issue, and only then is the in-progress flag
     * cleared so a new login can start.
     */
    private static void handleError(LoginResultCode loginResultCode, IAuthenticationComponentAPI.LoginRequest loginRequest, ReportableIssue reportableIssue) {
        IApplicationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null) {
            api.reset();
        }
        Map<String, Integer> values = new HashMap<>();
        values.put(LOGIN_RESULT_CODE_KEY, loginResultCode.getValue());
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, values, loginRequest, reportableIssue, null);
        _alreadyLoggingIn = false;
    }

    /**
     * Convenience overload used by every error path that has no ReportableIssue to attach.
     */
    private static void handleError(LoginResultCode resultCode, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        handleError(resultCode, loginRequest, null);
    }

    /**
     * Checks the value 64L against the response's 2017 feature set through
     * hasAvailableFeaturesHelper. The answer decides whether an expired password is changed within
     * this login or the login fails with PASSWORD_EXPIRED or MUST_USE_PASSWORD.
     */
    private static boolean canHandleExpiredPassword(AuthenticateResponse data) {
        return data.hasAvailableFeaturesHelper(data.getAvailable2017Features(), 64L);
    }

    /**
     * Lazily creates the receiver and captures data and loginRequest. An existing instance is
     * returned unchanged, even for other arguments, so callers reset the field first to get a
     * receiver bound to the current login.
     */
    private static synchronized BroadcastReceiver getBrandingSettingsBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (brandingSettingsBroadcastReceiver == null) {
            brandingSettingsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes the receiver fire at most once. The field is
                    // cleared only if it still holds this instance, so a newer receiver installed
                    // after a reset stays in place.
                    BroadcastManager.unregister(context, this);
                    if (brandingSettingsBroadcastReceiver == this) {
                        brandingSettingsBroadcastReceiver = null;
                    }

                    // Any broadcast on this action counts as completion, since no result extra is
                    // checked. The flag lets performLoadBrandingSettings pass on re-entry, and
                    // continueLogin restarts the chain from the top.
                    data.setBrandingSettingsLoadedDone(true);
                    continueLogin(data, loginRequest);
                }
            };
        }
        return brandingSettingsBroadcastReceiver;
    }

    /**
     * Receiver for the MyChartRef asynchronous login tasks; it continues the login on success and
     * reports GENERIC_ERROR on failure.
     */
    private static synchronized BroadcastReceiver getMyChartRefBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (mychartRefBroadcastReceiver == null) {
            mychartRefBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregister(context, this);
                    if (mychartRefBroadcastReceiver == this) {
                        mychartRefBroadcastReceiver = null;
                    }

                    // A missing extra reads as false, so a broadcast without it ends the login
                    // with GENERIC_ERROR.
                    boolean result = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);

                    // The deep link is stored before the result is checked, so it is kept even
                    // when the tasks report failure.
                    if (intent.hasExtra(LAUNCH_DEEP_LINK_KEY)) {
                        setLaunchDeepLink((IDeepLink) intent.getSerializableExtra(LAUNCH_DEEP_LINK_KEY));
                    }

                    if (result) {
                        data.setMyChartRefAsyncLoginDone(true);
                        continueLogin(data, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.GENERIC_ERROR, loginRequest);
                    }
                }
            };
        }
        return mychartRefBroadcastReceiver;
    }

    /**
     * Receiver for the expired-password change activity. On success it marks the change done so
     * performPasswordExpired passes on re-entry; otherwise it reports PASSWORD_EXPIRED_FAILED.
     */
    private static synchronized BroadcastReceiver getPasswordChangeBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (passwordChangeBroadcastReceiver == null) {
            passwordChangeBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregister(context, this);
                    if (passwordChangeBroadcastReceiver == this) {
                        passwordChangeBroadcastReceiver = null;
                    }

                    boolean result = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false);
                    if (result) {
                        data.setPasswordExpiredSuccessful(true);
                        continueLogin(data, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.PASSWORD_EXPIRED_FAILED, loginRequest);
                    }
                }
            };
        }
        return passwordChangeBroadcastReceiver;
    }

    /**
     * Resets and registers the completion receiver before starting the activity, so a result
     * broadcast cannot arrive while no receiver is listening.
     */
    private static void launchActivityForTwoFactorWorkflow(AuthenticateResponse data, Intent launchActivity, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        // Prepare handling of activity result
        Context context = getAppContext();
        resetTwoFactorAuthenticationBroadcastReceiver();
        BroadcastManager.register(context, getTwoFactorAuthenticationBroadcastReceiver(data, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from the
        // application context rather than from an Activity.
        launchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchActivity);
    }


    /**
     * Receiver for the two-factor activity, with three outcomes: completed, canceled by the user,
     * or failed.
     */
    private static synchronized BroadcastReceiver getTwoFactorAuthenticationBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (twoFactorAuthenticationBroadcastReceiver == null) {
            twoFactorAuthenticationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregister(context, this);
                    if (twoFactorAuthenticationBroadcastReceiver == this) {
                        twoFactorAuthenticationBroadcastReceiver = null;
                    }

                    boolean result = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false);
                    boolean userCanceled = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false);

                    // Success is checked first, so an intent with both the complete and canceled
                    // extras set to true continues the login; USER_CANCELED applies only when the
                    // workflow did not complete.
                    if (result) {
                        data.setTwoFactorSuccessful(true);
                        continueLogin(data, loginRequest);
                    } else if (userCanceled) {
                        reportLoginError(LoginResultCode.USER_CANCELED, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.TWO_FACTOR_FAILED, loginRequest);
                    }
                }
            };
        }
        return twoFactorAuthenticationBroadcastReceiver;
    }

    /**
     * Plain read of the static flag with no synchronization; performLogin uses it to refuse
     * overlapping attempts.
     */
    public static boolean alreadyLoggingIn(){
        return _alreadyLoggingIn;
    }

    /**
     * Resumes the login sequence after an asynchronous step has finished.
     */
    static void continueLogin(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest){
        completeFullLogin(data, loginRequest);
    }

    /**
     * Ends the login through handleError without a ReportableIssue; the completion receivers and
     * the patient access error listener use it.
     */
    static void reportLoginError(LoginResultCode resultCode, IAuthenticationComponentAPI.LoginRequest loginRequest){
        handleError(resultCode, loginRequest);
    }

    /**
     * Package-private accessors expose the current receiver of each step, which is null whenever
     * no step of that kind is waiting.
     */
    static BroadcastReceiver getBrandingSettingsBroadcastReceiver(){
        return brandingSettingsBroadcastReceiver;
    }

    static BroadcastReceiver getMyChartRefBroadcastReceiver(){
        return mychartRefBroadcastReceiver;
    }

    static BroadcastReceiver getPasswordChangeBroadcastReceiver(){
        return passwordChangeBroadcastReceiver;
    }

    /**
     * The setters assign the field directly and do not unregister the receiver it held before; the
     * reset* methods are the ones that also unregister.
     */
    static void setBrandingSettingsBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        brandingSettingsBroadcastReceiver = broadcastReceiver;
    }

    static void setMyChartRefBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        mychartRefBroadcastReceiver = broadcastReceiver;
    }

    static void setPasswordChangeBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        passwordChangeBroadcastReceiver = broadcastReceiver;
    }

    static void setTwoFactorAuthenticationBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        twoFactorAuthenticationBroadcastReceiver = broadcastReceiver;
    }

    static void setSecondaryLoginSetupBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        secondaryLoginSetupBroadcastReceiver = broadcastReceiver;
    }

    static void setTermsAndConditionsBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        termsAndConditionsBroadcastReceiver = broadcastReceiver;
    }

    /**
     * The stored link is attached to the success event once completeFullLogin finishes the chain.
     */
    static void setLaunchDeepLink(IDeepLink launchDeepLink){
        _launchDeepLink = launchDeepLink;
    }

    static BroadcastReceiver getTwoFactorAuthenticationBroadcastReceiver(){
        return twoFactorAuthenticationBroadcastReceiver;
    }

    static BroadcastReceiver getTermsAndConditionsBroadcastReceiver(){
        return termsAndConditionsBroadcastReceiver;
    }

    static BroadcastReceiver getSecondaryLoginSetupBroadcastReceiver(){
        return secondaryLoginSetupBroadcastReceiver;
    }


    /**
     * When the Application component reports debug mode, the result is EXPIRED_TEST_LIBRARY and
     * performLogin ends the attempt with that code. A missing Application component counts as not
     * debug and gives SUCCESS.
     */
    private static LoginResultCode canPerformLogin(){
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        boolean isDebugMode = application != null && application.isDebugMode();
        if(isDebugMode){
            return LoginResultCode.EXPIRED_TEST_LIBRARY;
        }
        return LoginResultCode.SUCCESS;
    }

    /**
     * True for an expired password that canHandleExpiredPassword accepts, so it is changed
     * during this login.
     */
    private static boolean shouldHandleExpiredPassword(AuthenticateResponse data) {
        return (data.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired && canHandleExpiredPassword(data));
    }

    /**
     * Runs first from handleAuthResponse and again after every asynchronous step, always from the
     * top. Each step returns true to fall through; false means it either started work whose
     * completion re-enters here or already called handleError. Each step must therefore recognise
     * its own finished state through flags or data on AuthenticateResponse, or it would run again
     * on every re-entry.
     */
    private static void completeFullLogin(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            // clearSession runs on every entry into the chain, including each re-entry after an
            // asynchronous step, not only the first.
            applicationComponentAPI.clearSession();
        }

        if (!loadCustomStrings(data, loginRequest)) {
            return;
        }

        if (!performLoadBrandingSettings(data, loginRequest)) {
            return;
        }

        if (!performTwoFactor(data, loginRequest)) {
            return;
        }

        if (!performPasswordExpired(data, loginRequest)) {
            return;
        }

        if (!getInitialPatientAccess(data, loginRequest)) {
            return;
        }

        // This step has no done flag, so it runs again on every re-entry that gets this far, such
        // as after terms, MyChartRef tasks or secondary login setup finish.
        preloadPatientAndUserImages();

        if (!performTermsAndConditions(data, loginRequest)) {
            return;
        }

        if (!getFullPatientAccess(data, loginRequest)) {
            return;
        }

        if (!performMyChartRefAsyncLogin(data, loginRequest)) {
            return;
        }

        if (!performSecondaryLoginSetup(data, loginRequest)) {
            return;
        }

        if (!performOIDCFederatedLogoutUrlIfNeeded(data, loginRequest)) {
            return;
        }

        // Final gate: the hosting application must exist and its handleLoginCompleted must return
        // true; otherwise the login ends with GENERIC_ERROR after all steps passed.
        IAuthenticationComponentHostingApplication appComponent = IAuthenticationComponentHostingApplication.getInstance();
        if(appComponent != null && appComponent.handleLoginCompleted(getAppContext())) {
            // Records the organization only on a completed login, so getLastLoginOrg keeps
            // returning the previous one after a failed attempt.
            saveLastLoginOrg(getAppContext());

            // If this was a SAML login, retain the token for later use.
            if (data.getSamlToken() != null) {
                SamlSessionManager.setSamlToken(data.getSamlToken());
            }

            // The option is added to the stored deep link's own option collection before that link
            // is sent with the success event.
            if (_launchDeepLink != null) {
                _launchDeepLink.getOptions().add(DeepLinkOption.SwitchPersonContext);
            }

            IMyChartRefComponentAPI mychartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (mychartRef != null) {
                mychartRef.dismissPrompts();
            }

            IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (application != null) {
                // onPhonebookSelected is called only when the Application component says no splash
                // screen should be shown.
                if (!application.shouldShowSplash()) {
                    application.onPhonebookSelected(getAppContext(), loginRequest.getEntry());
                }
            }

            // The success event is broadcast before the flag is cleared, so alreadyLoggingIn still
            // returns true while listeners handle it.
            sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, loginRequest, null, _launchDeepLink);
            _alreadyLoggingIn = false;
        }else{
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
        }
    }

    /**
     * Returns true once strings are loaded. With no hosting application the login fails with
     * GENERIC_ERROR. Otherwise loading starts and false is returned; the callback marks the
     * strings loaded and calls completeFullLogin itself, or reports GENERIC_ERROR when loading
     * fails.
     */
    private static boolean loadCustomStrings(AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.isCustomStringsLoadingComplete()) {
            return true;
        }
        IAuthenticationComponentHostingApplication authAppComponent = IAuthenticationComponentHostingApplication.getInstance();
        if (authAppComponent == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }
        authAppComponent.loadCustomStrings(success -> {
            if (success) {
                data.setCustomStringsLoadingComplete(true);
                completeFullLogin(data, loginRequest);
            } else {
                handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            }
        });
        return false;
    }

    /**
     * The receiver is registered before the hosting application starts the branding tasks, so a
     * completion broadcast sent while those tasks run is caught. The method returns false because
     * the chain resumes from the receiver.
     */
    private static boolean performLoadBrandingSettings(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.isBrandingSettingsLoadedDone()) {
            return true;
        }
        resetBrandingSettingsBroadcastReceiver();
        BroadcastManager.register(getAppContext(), getBrandingSettingsBroadcastReceiver(data, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");

        Optional<IAuthenticationComponentHostingApplication> application = Optional.ofNullable(IAuthenticationComponentHostingApplication.getInstance());
        application.ifPresent(authenticationComponentHostingApplication -> authenticationComponentHostingApplication.performLoadingBrandingTasks(getAppContext()));
        return false;
    }

    /**
     * Two ways to reach the two-factor activity: when enrolling, or when the organization has
     * TWO_FACTOR_INFO_FOR_LOGIN, the information is first loaded from the server; otherwise it is
     * built from the authenticate response. Both paths end in launchActivityForTwoFactorWorkflow.
     */
    private static void beginTwoFactorWorkflow(AuthenticateResponse data, boolean enrollMode, boolean forceTwoFactorWorkflow, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authAPI == null) {
            return;
        }
        // Uses the first user of the current organization context, so that context must already
        // hold at least one user.
        UserContext userContext = ContextProvider.getInstance().getUserContext(ContextProvider.getInstance().getOrganizationContext().getOrganization(), ContextProvider.getInstance().getOrganizationContext().getUsers().get(0));
        if (userContext == null) {
            return;
        }
        Context context = getAppContext();

        boolean twoFactorAllowRememberInfo = userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_INFO_FOR_LOGIN);
        if (enrollMode || twoFactorAllowRememberInfo) {
            // The loaded information picks the enrollment or the authentication intent by
            // enrollMode; a failed load ends the login with WEBSERVICE_ERROR.
            authAPI.loadTwoFactorInformation(userContext, (result) -> {
                Intent intent;
                if (enrollMode) {
                    intent = authAPI.getIntentForTwoFactorEnrollment(context, userContext, result);
                } else {
                    intent = authAPI.getIntentForTwoFactorAuthentication(context,userContext, result);
                }
                launchActivityForTwoFactorWorkflow(data, intent, loginRequest);
            }, (error) -> { handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest); });
        } else {
            // Pattern.quote makes the comma literal. String.split drops trailing empty parts, so
            // "a,b," gives {"a","b"}, while an empty string gives a single empty element.
            String[] destinations = data.getTwoFactorAllowedDestinations().split(Pattern.quote(","));
            // Remembering the device is offered only when the server allows trusted devices and
            // the password will not be changed later in this login.
            boolean allowRemember = data.isAllowTrustedDevices() && !shouldHandleExpiredPassword(data);
            TwoFactorInformation twoFactorInformation = new TwoFactorInformation(destinations, allowRemember, data.getMaskedEmail(), data.getMaskedPhone());
            Intent launchActivity = authAPI.getIntentForTwoFactorAuthentication(context,userContext, twoFactorInformation);
            launchActivityForTwoFactorWorkflow(data, launchActivity, loginRequest);
        }
    }

    /**
     * Writes nothing when there is no context, organization context or organization, so the
     * previous value stays. commit() writes synchronously and its boolean result is ignored.
     */
    private static void saveLastLoginOrg(Context context) {
        if(context == null) {
            return;
        }

        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if(organizationContext != null && organizationContext.getOrganization() != null) {
            SharedPreferences sp = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(LOGIN_LAST_ORG_KEY, organizationContext.getOrganization().getIdentifier());
            editor.commit();
        }
    }

    /**
     * Returns null for a null context or when no login has completed yet.
     */
    public static String getLastLoginOrg(Context context) {
        if(context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE);
        return sp.getString(LOGIN_LAST_ORG_KEY, null);
    }

    /**
     * Unlike the other getters, the intent must not be null here. A missing extra reads as false.
     */
    public static boolean isTokenAuthEvent(Intent intent) {
        return intent.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false);
    }

    /**
     * Receiver for the secondary login setup activity. On success the MyChartRef component's
     * onLogout runs before the login continues; on failure the login ends with
     * SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
     */
    private static synchronized BroadcastReceiver getSecondaryLoginSetupBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (secondaryLoginSetupBroadcastReceiver == null) {
            secondaryLoginSetupBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregister(context, this);
                    if (secondaryLoginSetupBroadcastReceiver == this) {
                        secondaryLoginSetupBroadcastReceiver = null;
                    }

                    boolean result = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false);
                    if (result) {
                        data.setSecondaryLoginSetupSuccessful(true);
                        Optional<IMyChartRefComponentAPI> myChartRef = Optional.ofNullable(ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class));
                        myChartRef.ifPresent(IMyChartRefComponentAPI::onLogout);
                        continueLogin(data, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginRequest);
                    }
                }
            };
        }
        return secondaryLoginSetupBroadcastReceiver;
    }

    /**
     * Receiver for the organization terms activity. Anything but a completed workflow, including a
     * missing extra, is reported as USER_CANCELED.
     */
    private static synchronized BroadcastReceiver getTermsAndConditionsBroadcastReceiver(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (termsAndConditionsBroadcastReceiver == null) {
            termsAndConditionsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregister(context, this);
                    if (termsAndConditionsBroadcastReceiver == this) {
                        termsAndConditionsBroadcastReceiver = null;
                    }

                    boolean result = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false);
                    if (result) {
                        data.setTermsAndConditionsSuccessful(true);
                        continueLogin(data, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.USER_CANCELED, loginRequest);
                    }
                }
            };
        }
        return termsAndConditionsBroadcastReceiver;
    }

    /**
     * Each reset method unregisters the current receiver and clears the field, and does nothing
     * when the field is already null. It is synchronized on the class like the getters, so a reset
     * and a lazy creation cannot interleave.
     */
    private static synchronized void resetBrandingSettingsBroadcastReceiver(){
        if (brandingSettingsBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), brandingSettingsBroadcastReceiver);
            brandingSettingsBroadcastReceiver = null;
        }
    }

    private static synchronized void resetMyChartRefBroadcastReceiver(){
        if (mychartRefBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), mychartRefBroadcastReceiver);
            mychartRefBroadcastReceiver = null;
        }
    }

    private static synchronized void resetPasswordExpiredBroadcastReceiver(){
        if (passwordChangeBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), passwordChangeBroadcastReceiver);
            passwordChangeBroadcastReceiver = null;
        }
    }

    private static synchronized void resetSecondaryLoginSetupBroadcastReceiver(){
        if (secondaryLoginSetupBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), secondaryLoginSetupBroadcastReceiver);
            secondaryLoginSetupBroadcastReceiver = null;
        }
    }

    private static synchronized void resetTermsAndConditionsBroadcastReceiver(){
        if (termsAndConditionsBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), termsAndConditionsBroadcastReceiver);
            termsAndConditionsBroadcastReceiver = null;
        }
    }

    private static synchronized void resetTwoFactorAuthenticationBroadcastReceiver(){
        if (twoFactorAuthenticationBroadcastReceiver != null) {
            BroadcastManager.unregister(getAppContext(), twoFactorAuthenticationBroadcastReceiver);
            twoFactorAuthenticationBroadcastReceiver = null;
        }
    }

    /**
     * A null organization returns without sending any event or setting the flag. Otherwise the
     * attempt type is recorded on the organization before the PASSWORD request is built with the
     * caller's skipValidation.
     */
    public static void performUsernamePasswordLogin(final OrganizationLogin org, final String username, final String password, final boolean skipValidation) {
        if (org == null) {
            return;
        }

        org.setLastAttemptType(OrganizationLogin.LoginAttemptType.UsernamePassword);
        performLogin(new IAuthenticationComponentAPI.LoginRequest(org.getPhonebookEntry(), username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, false, skipValidation));
    }

    /**
     * skipValidation only chooses the recorded attempt type, Biometric when true and Passcode when
     * false; the DEVICE_TOKEN request itself is always built with false for both trailing flags.
     */
    public static void performDeviceTokenLogin(final OrganizationLogin org, final String storedPassword, final String storedUsername, final boolean skipValidation) {
        if(org == null){
            return;
        }

        org.setLastAttemptType(skipValidation ? OrganizationLogin.LoginAttemptType.Biometric : OrganizationLogin.LoginAttemptType.Passcode);
        performLogin(new IAuthenticationComponentAPI.LoginRequest(org.getPhonebookEntry(), storedPassword, storedUsername, IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN, false, false));
    }

    /**
     * doNotAllowInBuckets is passed through to the TOKEN request; skipValidation is always false
     * here.
     */
    public static void performTokenLogin(final OrganizationLogin org, final String token, final String refreshToken, final boolean doNotAllowInBuckets) {
        if(org == null){
            return;
        }

        org.setLastAttemptType(OrganizationLogin.LoginAttemptType.Token);
        performLogin(new IAuthenticationComponentAPI.LoginRequest(org.getPhonebookEntry(), token, refreshToken, IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN, doNotAllowInBuckets, false));
    }

    /**
     * The OAUTH_TOKEN request carries null as its first credential and the token as its second.
     */
    public static void performOAuthTokenLogin(final OrganizationLogin org, final String token) {
        if(org == null){
            return;
        }

        org.setLastAttemptType(OrganizationLogin.LoginAttemptType.OAuthToken);
        performLogin(new IAuthenticationComponentAPI.LoginRequest(org.getPhonebookEntry(), null, token, IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN, false, false));
    }

    /**
     * Order matters: refuse an overlapping attempt, check canPerformLogin, set the flag, send
     * START_LOGIN, adjust the entry, then start the web call. The flag is set before the
     * START_LOGIN event, so a listener reacting to that event already sees a login in progress.
     */
    private static void performLogin(final IAuthenticationComponentAPI.LoginRequest request) {

        // This check and the assignment below are not done atomically, so two calls racing on
        // different threads could both get past it.
        if(alreadyLoggingIn()){
            // Only this request is refused: the running login keeps its flag and application state.
            Map<String, Integer> values = new HashMap<>();
            values.put(LOGIN_RESULT_CODE_KEY, LoginResultCode.GENERIC_ERROR.getValue());
            sendLoginEvent(LoginEventCode.LOGIN_ERROR, values, request, null, null);
            return;
        }

        final LoginResultCode code = canPerformLogin();
        if(code != LoginResultCode.SUCCESS){
            handleError(code, request);
            return;
        }

        _alreadyLoggingIn = true;

        sendLoginEvent(LoginEventCode.START_LOGIN, null, request, null, null);

        // With skipValidation the entry is marked selected and its description set to the username
        // before the network call, whatever the server answers.
        if (request.isSkipValidation()) {
            request.getEntry().setSelected(true);
            request.getEntry().setDescription(request.getUsername());
        }

        // run() starts the call. Success goes to handleAuthResponse. Errors map to
        // NETWORK_NOT_AVAILABLE for no network and SERVER_OVERLOAD for too many requests, and any
        // other error sends a ReportableIssue and attaches it to the error event.
        LoginWebServiceAPI.getApi().performLogin(
                request, (result) -> handleAuthResponse(result, request),
                (error) -> {
                    switch (error.getErrorType()) {
                        case NoNetworkConnectionError:
                            handleError(LoginResultCode.NETWORK_NOT_AVAILABLE, request);
                            break;
                        case TooManyRequestsError:
                            handleError(LoginResultCode.SERVER_OVERLOAD, request);
                            break;
                        default:
                            ReportableIssue issue =
                                    new ReportableIssue(request.getEntry(),
                                            error,
                                            LoginHelper.getAppContext());
                            issue.send();
                            handleError(LoginResultCode.WEBSERVICE_ERROR, request, issue);
                            break;
                    }
                }
        ).run();
    }

    /**
     * A read-only server is rejected before the status is examined, and a missing hosting
     * application gives GENERIC_ERROR before any status is handled.
     */
    private static void handleAuthResponse(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.isReadOnlyServer()) {
            handleError(LoginResultCode.READ_ONLY_SERVER, loginRequest);
            return;
        }

        IAuthenticationComponentHostingApplication authAppComponent = IAuthenticationComponentHostingApplication.getInstance();
        if(authAppComponent == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return;
        }

        switch (data.getStatus()) {
            case Success:
            case PasswordExpired:
                // Worked cases for PasswordExpired: a DEVICE_TOKEN request fails with
                // MUST_USE_PASSWORD when the password can be changed, and otherwise shows the
                // entry's info and fails with SECONDARY_LOGIN_PASSWORD_CHANGED. Any other request
                // fails with PASSWORD_EXPIRED when it cannot be changed, and otherwise continues
                // like Success.
                boolean initialLogin = true;
                if (data.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired) {
                    initialLogin = canHandleExpiredPassword(data);
                    if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                        if (!initialLogin) {
                            loginRequest.getEntry().showInfo(getAppContext());
                            handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest);
                        } else {
                            handleError(LoginResultCode.MUST_USE_PASSWORD, loginRequest);
                        }
                        return;
                    }

                    if (!initialLogin) {
                        handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest);
                        return;
                    }
                }

                // Copies the request's username into the response only when the response has none
                // and the request has one.
                if (StringUtils.isNullOrEmpty(data.getAuthUsername()) && !StringUtils.isNullOrEmpty(loginRequest.getUsername())) {
                    data.setAuthUsername(loginRequest.getUsername());
                }
                // The hosting application is told about the initial login before the onboarding
                // steps are computed and before the step chain starts.
                authAppComponent.onInitialLoginCompleted(getAppContext(), data, loginRequest.getEntry(), loginRequest.getAuthType());
                populateOnboardingWorkflow(data);
                completeFullLogin(data, loginRequest);
                break;
            case Failed:
                LoginResultCode resultCode;

                // Precedence: a possible redirect to password reset wins over the reset-tries
                // limit, and only when neither applies is the code derived from the status.
                if (data.canRedirectToPasswordReset()) {
                    resultCode =
                            authAppComponent.canLaunchResetPasswordWorkflow(getAppContext(), loginRequest.getEntry()) ?
                                    LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET :
                                    LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET;
                } else if(data.isMaxPasswordResetTriesReached()){
                    resultCode = LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED;
                } else {
                    resultCode = LoginResultCode.getCodeForStatus(data.getStatus());
                }
                handleError(resultCode, loginRequest);
                break;
            case SecondaryLoginPasswordChanged:
                // Only DEVICE_TOKEN requests show the entry's info and use
                // SECONDARY_LOGIN_PASSWORD_CHANGED; other requests get the code mapped from the
                // status.
                if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                    loginRequest.getEntry().showInfo(getAppContext());
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest);
                } else {
                    handleError(LoginResultCode.getCodeForStatus(data.getStatus()), loginRequest);
                }
                break;
            case SecondaryLoginInvalidAuthToken:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginUnknownError:
            case SecondaryLoginDeviceNotFound:
                // For these four statuses the MyChartRef component, when present, shows its alert
                // for the request's organization before the mapped error is reported.
                IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                if(myChartRef != null){
                    myChartRef.showAlert(getAppContext(), loginRequest.getEntry().getOrgId());
                }
                handleError(LoginResultCode.getCodeForStatus(data.getStatus()), loginRequest);
                break;
            default:
                handleError(LoginResultCode.getCodeForStatus(data.getStatus()), loginRequest);
                break;
        }
    }

    /**
     * Builds the ordered list of mid-login onboarding steps, using the same conditions that later
     * decide whether each step actually runs: two-factor enrollment, expired password change,
     * terms, secondary login setup and the home page welcome. Without an onboarding component
     * nothing is sent.
     */
    private static void populateOnboardingWorkflow(AuthenticateResponse data) {
        IOnboardingComponentAPI onboardingAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        // The context is fetched before the null check, so a missing Application component throws
        // here even when there is no onboarding component.
        Context context = getAppContext();
        if (onboardingAPI == null) {
            return;
        }

        List<IOnboardingComponentAPI.MidLoginOnboardingSteps> steps = new ArrayList<>();

        if (data.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired) {
            steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT);
        }

        if (data.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired && canHandleExpiredPassword(data)) {
            steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.REQUIRED_PASSWORD_RESET);
        }

        if (data.getShowTerms() != AuthenticateResponse.TermsStatus.DoNotShow) {
            steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS);
        }

        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null && !myChartRefAPI.isNotificationsEnabled() && myChartRefAPI.getLinkedAccounts(context).size() > 0) {
            steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP);
        }

        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageAPI != null && context != null) {
            OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
            // Returning here also skips updateMidLoginOnboardingSteps below, so the steps gathered
            // so far are never sent.
            if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().get(0) == null) {
                return;
            }
            IPEOrganization organization = organizationContext.getOrganization();
            UserContext userContext = ContextProvider.getInstance().getUserContext(organization, organizationContext.getUsers().get(0));
            // The welcome step is added only for a user with a patient record whose home page the
            // home page component reports as not visible.
            if (userContext.getUser().getPatient() != null && !homePageAPI.isHomeVisible(context, userContext)) {
                steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME);
            }
        }

        onboardingAPI.updateMidLoginOnboardingSteps(steps);
    }

    /**
     * A non-null patient access list means this step already finished. Otherwise the user's own
     * access is added when the response says they are a patient, and the organization's proxies
     * are loaded only when PROXYACCESS is enabled.
     */
    private static boolean getInitialPatientAccess(final AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if(data.getPatientAccesses() != null) {
            return true;
        }

        final List<PatientAccess> patientAccesses = new ArrayList<>();

        if (data.isPatient()) {
            // For example, a patient without PROXYACCESS ends this step with a list of one entry,
            // their own access, and the method returns true at once.
            patientAccesses.add(new PatientAccess(data));
        }

        if (data.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")) {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            UserContext userContext = ContextProvider.getInstance().getUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));

            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            boolean isFaceIdAvailable;
            if (myChartRef != null) {
                isFaceIdAvailable = myChartRef.isFaceIdAvailable(getAppContext());
            } else {
                isFaceIdAvailable = false;
            }
            boolean isRpaFeatureAvailable = userContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);
            boolean isRemoteProxyAccountFollowUpRequired = data.isRemoteProxyFollowUpRequired();
            // Remote proxy linking is requested only when the organization supports it, the
            // response asks for follow-up, and the MyChartRef component reports face ID; a missing
            // component counts as no face ID.
            boolean isRemoteProxyAccountEligibleToLink = isRpaFeatureAvailable && isRemoteProxyAccountFollowUpRequired && isFaceIdAvailable;

            GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, isRemoteProxyAccountEligibleToLink)
                    .setCompleteListener(new OnWebServiceCompleteListener<GetPatientAccessesResponse>() {
                        @Override
                        public void onWebServiceComplete(GetPatientAccessesResponse result) {
                            // Server results are appended after the user's own entry, so that
                            // entry, when present, stays first.
                            patientAccesses.addAll(result);
                            data.setPatientAccesses(patientAccesses);

                            IAuthenticationComponentHostingApplication appComponent = IAuthenticationComponentHostingApplication.getInstance();
                            if(appComponent != null) {
                                appComponent.onPatientsLoaded(patientAccesses);
                            }

                            // Setting the list before continuing makes the non-null check at the
                            // top pass on re-entry.
                            continueLogin(data, loginRequest);
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    reportLoginError(LoginResultCode.WEBSERVICE_ERROR, loginRequest);
                }
            }).run();
            // Returns false because the chain resumes from the completion listener above, or ends
            // through the error listener.
            return false;
        }
        else {
            // Without PROXYACCESS the list, possibly empty, is stored synchronously and the
            // hosting application is told right away.
            data.setPatientAccesses(patientAccesses);
        }

        IAuthenticationComponentHostingApplication appComponent = IAuthenticationComponentHostingApplication.getInstance();
        if(appComponent != null) {
            appComponent.onPatientsLoaded(patientAccesses);
        }

        return true;
    }

    /**
     * Resets and registers the receiver before asking the hosting application to run its
     * asynchronous login tasks; the chain resumes only from that receiver's broadcast.
     */
    private static boolean performMyChartRefAsyncLogin(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.isMyChartRefAsyncLoginDone()) {
            return true;
        }
        resetMyChartRefBroadcastReceiver();
        BroadcastManager.register(getAppContext(), getMyChartRefBroadcastReceiver(data, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");

        IAuthenticationComponentHostingApplication.getInstance().performAsyncLoginTasks(getAppContext());
        return false;
    }

    /**
     * Skipped when already done, when MyChartRef notifications are enabled, or when there are no
     * linked accounts. A missing MyChartRef or onboarding component ends the login with
     * GENERIC_ERROR instead of skipping.
     */
    private static boolean performSecondaryLoginSetup(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.isSecondaryLoginSetupSuccessful()) {
            return true;
        }
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }
        if (myChartRefAPI.isNotificationsEnabled()){
            return true;
        }
        if (myChartRefAPI.getLinkedAccounts(getAppContext()).size() == 0) {
            return true;
        }

        IOnboardingComponentAPI onboardingAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (onboardingAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        Intent intent = onboardingAPI.getSecondaryLoginSetupActivityIntent(getAppContext());
        // The receiver is registered before the activity starts, so its completion broadcast
        // cannot be missed.
        resetSecondaryLoginSetupBroadcastReceiver();
        BroadcastManager.register(getAppContext(), getSecondaryLoginSetupBroadcastReceiver(data, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
        return false;
    }

    /**
     * Skipped when the terms status is DoNotShow or the terms were already accepted in this login.
     */
    private static boolean performTermsAndConditions(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (data.getShowTerms() == AuthenticateResponse.TermsStatus.DoNotShow) {
            return true;
        }
        if (data.isTermsAndConditionsSuccessful()) {
            return true;
        }

        IOnboardingComponentAPI onboardingAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (onboardingAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        IAuthenticationComponentAPI.IPhonebookEntry entry = loginRequest.getEntry();
        Intent intent = onboardingAPI.getOrgTermsConditionsActivityIntent(getAppContext());
        // The entry's label is passed to the terms activity under the "LogoURL" extra.
        intent.putExtra("LogoURL", entry.getLabel());
        resetTermsAndConditionsBroadcastReceiver();
        BroadcastManager.register(getAppContext(), getTermsAndConditionsBroadcastReceiver(data, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
        return false;
    }

    /**
     * Applies only to TOKEN requests, not OAUTH_TOKEN, and only when the organization supports
     * OIDC federated logout. The request is started without waiting: the requested flag is set and
     * true returned at once, so the login can finish before the logout URL arrives.
     */
    private static boolean performOIDCFederatedLogoutUrlIfNeeded(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if(data.isOIDCFederatedLogoutRequested()) {
            // If we already fetched the OIDC logout URL, no need to re-request it
            return true;
        }

        if(loginRequest.getAuthType() != IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN) {
            // Federated OIDC logout only applies to token logins
            return true;
        }

        final OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if(orgContext == null || orgContext.getUsers() == null || orgContext.getOrganization() == null) {
            return true;
        }

        if(!orgContext.getOrganization().isFeatureAvailable(SupportedFeature.OIDC_FEDERATED_LOGOUT)) {
            // The org doesn't support OIDC federated logout
            return true;
        }

        final UserContext userContext = ContextProvider.getInstance()
                .getUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));

        if(userContext == null) {
            return true;
        }

        GeneratedLoginWebServiceAPI.getApi().getFederatedOIDCLogout(userContext)
                .setCompleteListener(result -> {
                    // The override logout URL is set only for a non-empty result; an empty or null
                    // URL leaves any earlier override as it is.
                    if(!StringUtils.isNullOrEmpty(result.getMobileLogoutUrl())) {
                        SamlSessionManager.setOverrideExternalLogoutUrl(result.getMobileLogoutUrl());
                    }
                })
                .setErrorListener(error -> {
                    // On failure, no override logout URL is set.
                })
                .run();

        data.setOIDCFederatedLogoutRequested();
        return true;
    }

    /**
     * NotRequired and Disabled pass. Unknown passes only when the response lists no allowed
     * destinations and otherwise fails with GENERIC_ERROR. Any other status starts the workflow
     * until it has succeeded, in enrollment mode only for EnrollmentRequired.
     */
    private static boolean performTwoFactor(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        switch (data.getTwoFactorStatus()) {
            case NotRequired:
            case Disabled:
                break;
            case Unknown:
                if (data.getTwoFactorAllowedDestinations() != null) {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
                    return false;
                }
                break;
            default:
                if (!data.isTwoFactorSuccessful()) {
                    beginTwoFactorWorkflow(data, data.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired, false, loginRequest);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Runs only for an expired password that can be changed, the same test
     * shouldHandleExpiredPassword applies; a Success status passes straight through. After a
     * completed change the flag lets re-entry pass.
     */
    private static boolean performPasswordExpired(AuthenticateResponse data, final IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if(data.getStatus() != AuthenticateResponse.LoginStatus.PasswordExpired || !canHandleExpiredPassword(data)){
            return true;
        }

        if(data.isPasswordExpiredSuccessful()){
            return true;
        }

        Context context = getAppContext();
        // The hosting application supplies the password change activity intent, and its receiver
        // is registered before that activity is started.
        Intent intent = IAuthenticationComponentHostingApplication.getInstance().getPasswordChangeExpireActivity(context);

        resetPasswordExpiredBroadcastReceiver();
        BroadcastManager.register(context,
                getPasswordChangeBroadcastReceiver(data, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return false;
    }

    /**
     * Always returns true and never waits. The done flag is set first, so this runs once per
     * response even when it does nothing.
     */
    private static boolean getFullPatientAccess(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest){
        if(data.isFullPatientAccessDone()) {
            return true;
        }
        data.setFullPatientAccessDone(true);

        if (data.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")) {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            UserContext userContext = ContextProvider.getInstance().getUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));

            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            boolean isFaceIdAvailable = false;
            if (myChartRef != null) {
                isFaceIdAvailable = myChartRef.isFaceIdAvailable(getAppContext());
            }
            boolean isRpaFeatureAvailable = userContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);
            boolean isRemoteProxyAccountFollowUpRequired = data.isRemoteProxyFollowUpRequired();
            boolean isRemoteProxyAccountEligibleToLink = isRpaFeatureAvailable && isRemoteProxyAccountFollowUpRequired && isFaceIdAvailable;

            // The full feature access load is started with a null second argument, so nothing here
            // waits for it or hears its result.
            if (isRemoteProxyAccountEligibleToLink) {
                // Asynchronously load full feature access information.
                IAuthenticationComponentAPI authComponent = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                if (authComponent != null) {
                    authComponent.getFullFeatureAccessInformation(getAppContext(), null);
                }
            }
        }

        return true;
    }

    /**
     * Requests the user's photo and then each patient's photo; both listeners ignore the outcome,
     * so failures never affect the login. A missing Application component, context, user context,
     * user or patient list stops it quietly.
     */
    private static void preloadPatientAndUserImages() {
        Context context = getAppContext();
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (application == null || context == null) {
            return;
        }
        UserContext userContext = application.getUserContext();
        if (userContext == null || userContext.getUser() == null) {
            return;
        }
        userContext.getUser().getPhoto(context, false, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(@Nullable BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                // Nothing to do here.
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                // Nothing to do here.
            }
        });

        List<IPEPatient> patients = userContext.getPatients();
        if (patients == null) {
            return;
        }
        for (IPEPatient patient : patients) {
            patient.getPhoto(context, false, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(@Nullable BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                    // Nothing to do here.
                }

                @Override
                public void onImageLoadFailed(IImageDataSource dataSource) {
                    // Nothing to do here.
                }
            });
        }
    }

    /**
     * Fills in a missing name and/or icon, based on the feature's URI type.
     * Features without a URI are returned unchanged.
     */
    public static LoginFeature populateMissingInfo(Context context, LoginFeature loginFeature) {
        // A feature counts as having an icon if either getIcon overload returns non-null. A
        // feature with both a name and an icon is returned as it is.
        boolean missingTextual = StringUtils.isEmpty(loginFeature.getName());

        boolean missingIcon = loginFeature.getIcon(context) == null && loginFeature.getIcon() == null;
        if (!missingTextual && !missingIcon) {
            return loginFeature;
        }

        // Without a URI there is no type to pick defaults from, so even a feature missing its name
        // or icon is returned unchanged.
        if (StringUtils.isEmpty(loginFeature.getUri())) {
            return loginFeature;
        }

        // Dispatch by URI type: Phone and SMS share the phone helper, and any other type only gets
        // the default icon, leaving a missing name empty.
        switch (loginFeature.getAppUriType()) {
            case FAQ:
                return populateMissingInfoForFAQ(context, loginFeature);
            case Mail:
                return populateMissingInfoForMail(context, loginFeature);
            case Phone:
            case SMS:
                return populateMissingInfoForPhone(context, loginFeature);
            default:
                return populateMissingIcon(context, loginFeature);
        }
    }

    /**
     * Populates missing information for FAQ.
     * textual is the FAQ string resource and icon is "?"
     */
    public static LoginFeature populateMissingInfoForFAQ(Context context, LoginFeature loginFeature) {
        // Here a null name also counts as missing, and the FAQ name comes from a string resource.
        if (StringUtils.isNullOrEmpty(loginFeature.getName())) {
            loginFeature.setName(context.getResources().getString(R.string.wp_login_faqs));
        }
        return populateMissingIcon(context, loginFeature);
    }

    /**
     * Populates missing information for Mail.
     * textual is email address
     * default icon is email image
     */
    public static LoginFeature populateMissingInfoForMail(Context context, LoginFeature loginFeature) {
        // The email icon is set first, so the closing populateMissingIcon call sees an icon and
        // leaves it alone. A missing name becomes the URI's native target.
        if (loginFeature.getIcon(context) == null && loginFeature.getIcon() == null) {
            loginFeature.setIcon(new LocalImageDataSource(context, R.drawable.wp_email_delivery_method_icon));
        }
        if (StringUtils.isEmpty(loginFeature.getName())) {
            loginFeature.setName(loginFeature.getNativeAppUriTarget());
        }
        return populateMissingIcon(context, loginFeature);
    }

    /**
     * Populates missing information for Phone.
     * textual is phone number
     * default icon is phone image or message image depending on if the intent
     * is Phone or Message.
     */
    public static LoginFeature populateMissingInfoForPhone(Context context, LoginFeature loginFeature) {
        if (loginFeature.getIcon(context) == null && loginFeature.getIcon() == null) {
            // The check is a case-sensitive substring match on the whole URI: "sms:123" gets the
            // message icon, while "tel:123" or "SMS:123" gets the call icon.
            if (loginFeature.getUri().contains("sms")) {
                loginFeature.setIcon(new LocalImageDataSource (context, R.drawable.wp_sms_delivery_method_icon));
            } else {
                loginFeature.setIcon(new LocalImageDataSource(context, R.drawable.wp_icon_call));
            }
        }
        if (StringUtils.isEmpty(loginFeature.getName())) {
            loginFeature.setName(loginFeature.getNativeAppUriTarget());
        }
        return populateMissingIcon(context, loginFeature);
    }

    /**
     * If icon is missing, then set it to the drawable at drawable/wp_circle_with_question_mark, tinted white
     */
    public static LoginFeature populateMissingIcon(Context context, LoginFeature loginFeature) {
        // Used as the fallback by every populate path. The question-mark drawable is tinted white
        // before it is set as the icon.
        if (loginFeature.getIcon(context) == null && loginFeature.getIcon() == null) {
            LocalImageDataSource localImageDataSource = new LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark);
            DrawableCompat.setTint(localImageDataSource.getDrawable(), Color.WHITE);
            loginFeature.setIcon(localImageDataSource);
        }
        return loginFeature;
    }

}
