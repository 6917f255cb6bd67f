/*
 * Declares a broad contract covering session and lock state, biometric and passcode settings,
 * organization selection, onboarding flags, audit logging, downloads, and the creation of login,
 * settings, profile, share and deep-link intents. Several flows report back through listener types
 * borrowed from IOnboardingComponentAPI and IAuthenticationComponentAPI rather than through return
 * values. Most query methods return primitives, but a few return boxed Boolean and can therefore
 * yield null.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;

public interface IMyChartRefComponentAPI extends IComponentAPI {
    void setLocationOnboardingShown(boolean shown);

    boolean isBiometricSupported();

    boolean isSessionActive();

    boolean isNotificationsEnabled();

    void refreshOrganizations();

    void showLockScreen(Context context);

    boolean shouldShowOnboarding(Context context);

    void setOrgId(String orgId);

    boolean canUseBiometrics(Context context);

    String formatTitle(String title, boolean flag);

    /**
     * The boxed Boolean return can be null, so unboxing it straight into a boolean would throw
     * NullPointerException.
     */
    Boolean isFaceIdAvailable(Context context);

    /**
     * Four String parameters follow the two contexts, and because they share a type, swapping id,
     * title, text or url still compiles.
     */
    Intent createShareIntent(PatientContext patientContext, Context context, String id, String title, String text, String url);

    void onLogout();

    boolean isLocked();

    Date parseDate(String dateText);

    void showOnboarding(Context context);

    Intent createSettingsIntent(Context context);

    /**
     * Takes fourteen positional arguments, many of the same String or boolean type. Swapping any
     * two of them still compiles, so callers must follow this exact order: title, subtitle,
     * detail, imageUrl, actionUrl, enabled, selected, showIcon, showArrow, accessibilityText,
     * loading, leftLabel, rightLabel.
     */
    View createWidgetView(Context context, String title, String subtitle, String detail, String imageUrl, String actionUrl, boolean enabled, boolean selected, boolean showIcon, boolean showArrow, String accessibilityText, boolean loading, String leftLabel, String rightLabel);

    void logAuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType commandActionType, String message, boolean flag);

    void clearCache();

    /**
     * The outcome arrives through the onboarding component's biometrics listener, not through a
     * return value.
     */
    void enableBiometrics(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener);

    /**
     * Returns the started task as a raw AsyncTask, so callers get no typed parameters or result.
     */
    AsyncTask startDownloadTask(String url, String fileName);

    void dismissPrompts();

    void reloadData();

    void storeCredentials(String username, String password, boolean remember);

    void resetOnboarding();

    void showAlert(Context context, String message);

    void showMessage(Context context, String message);

    /**
     * Accepts both a url and a byte array, plus an ActivityResultLauncher that the implementation
     * may use to obtain a destination. Completion is reported through IOnDownloadFileListener.
     */
    void downloadFile(FragmentActivity fragmentActivity, ActivityResultLauncher launcher, String url, String fileName, byte[] data, IOnDownloadFileListener onDownloadFileListener);

    void clearSession();

    boolean isOrgSupported(String orgId);

    void setPreferredLogin(String loginMethod);

    void launchPasscodeSetup(Context context);

    void promptBiometrics(Context context);

    boolean isPasscodeSet();

    void setNotificationEnabled(String key, boolean enabled);

    Drawable getOrgLogo();

    void fetchConfig(Context context, OnWebServiceCompleteListener onWebServiceCompleteListener);

    void release();

    void saveSetting(String key, String value);

    void openUrl(Context context, String url);

    boolean isUserLoggedIn();

    /**
     * The flag is a boxed Boolean, so callers may pass null as well as true or false.
     */
    String resolveLink(String link, Boolean flag);

    /**
     * Like isFaceIdAvailable, this returns a boxed Boolean that may be null.
     */
    Boolean checkBiometricEnrolled(Context context);

    Intent createLoginIntent(Context context);

    Intent createProfileIntent(Context context, UserContext userContext);

    Intent createDeepLinkIntent(Context context, IDeepLink deepLink);

    void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener onAcceptOrgTermsConditionsListener);

    boolean hasCompletedSetup();

    int getUnreadCount();

    /**
     * The terms are delivered through the listener, and acceptOrgTerms reports acceptance through
     * a separate listener type.
     */
    void fetchOrgTermsConditions(boolean flag, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener onGetOrgTermsConditionsListener);

    List getLinkedAccounts(Context context);

    /**
     * Returns a boolean immediately and also takes a completion callback for the
     * prominent-disclosure step.
     */
    boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted onProminentDisclosuresCompleted);

    ComponentAccessResult checkAccess(PatientContext patientContext);

    List getAuditLog();

    List getOrganizations();

    String getUserDisplayName(Context context);

    boolean isRegistered(Context context);

    /**
     * Depends on IPhonebookEntry, a type nested in IAuthenticationComponentAPI.
     */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    Intent getOrgSelectionIntent(Context context);

    boolean hasUserViewedLocationOnboarding();

    boolean hasUserViewedNotificationsOnboarding();

    /**
     * A nested enum in an interface is implicitly static, so code outside refers to it as
     * IMyChartRefComponentAPI.SecondaryLoginMethod.
     */
    public enum SecondaryLoginMethod {
        PASSCODE,
        BIOMETRIC,
        TOUCHID,
        FACEID
    }
}
