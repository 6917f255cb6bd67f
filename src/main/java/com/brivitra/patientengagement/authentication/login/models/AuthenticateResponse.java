/*
 * Holds a login answer built from the server's JSON together with the progress of the steps that
 * follow it. Enums describe the outcome, the two-factor requirement and whether terms must be
 * shown. The done flags and the patient accesses live only on this object, and the login chain's
 * setters change them, so they mean something only on the instance the chain keeps.
 */
package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The organization server's answer to a login (JSON field names are the field names here). The
 * done flags and the patient accesses are kept by the login chain only, never read from the server.
 */
public class AuthenticateResponse {

    /**
     * Outcome of the login. status has no initializer, so it is null when the answer carries none.
     */
    public enum LoginStatus {
        Success,
        Failed,
        PasswordExpired,
        SecondaryLoginPasswordChanged,
        SecondaryLoginInvalidAuthToken,
        SecondaryLoginDeviceInActive,
        SecondaryLoginUnknownError,
        SecondaryLoginDeviceNotFound
    }

    public enum TwoFactorAuthenticationStatus {
        NotRequired,
        Disabled,
        Unknown,
        Required,
        EnrollmentRequired
    }

    public enum TermsStatus {
        DoNotShow,
        Show
    }

    /**
     * The features enabled for the user, e.g. "PROXYACCESS".
     */
    public static class FeatureInformation {
        private List<String> enabledFeatures = new ArrayList<>();

        public Collection<String> getEnabledFeatures() {
            // Returns the stored list itself rather than a copy, so a caller's changes show up in
            // this object.
            return enabledFeatures;
        }
    }

    private LoginStatus status;
    /**
     * When the object is built through its no-argument constructor, an answer without
     * twoFactorStatus or showTerms asks for neither two-factor nor terms.
     */
    private TwoFactorAuthenticationStatus twoFactorStatus = TwoFactorAuthenticationStatus.NotRequired;
    private TermsStatus showTerms = TermsStatus.DoNotShow;
    /**
     * A bit mask; test single flags with hasAvailableFeaturesHelper.
     */
    private long available2017Features;
    private String twoFactorAllowedDestinations;
    private boolean allowTrustedDevices;
    private String maskedEmail;
    private String maskedPhone;
    private String samlToken;
    private boolean readOnlyServer;
    private String authUsername;
    private boolean redirectToPasswordReset;
    private boolean maxPasswordResetTriesReached;
    private boolean patient;
    private FeatureInformation featureInformation = new FeatureInformation();
    private boolean remoteProxyFollowUpRequired;
    private String sessionToken;
    private String accountId;
    private String name;
    private List<String> securityPoints;

    /**
     * Transient fields are left out of JSON serialization and deserialization, so each starts as
     * null or false and only the setters below change it.
     */
    private transient List<PatientAccess> patientAccesses;
    private transient boolean customStringsLoadingComplete;
    private transient boolean brandingSettingsLoadedDone;
    private transient boolean twoFactorSuccessful;
    private transient boolean passwordExpiredSuccessful;
    private transient boolean termsAndConditionsSuccessful;
    private transient boolean fullPatientAccessDone;
    private transient boolean myChartRefAsyncLoginDone;
    private transient boolean secondaryLoginSetupSuccessful;
    private transient boolean oidcFederatedLogoutRequested;

    public LoginStatus getStatus() {
        return status;
    }

    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return twoFactorStatus;
    }

    public TermsStatus getShowTerms() {
        return showTerms;
    }

    public long getAvailable2017Features() {
        return available2017Features;
    }

    /**
     * True when the flag's bit is set in features.
     */
    public boolean hasAvailableFeaturesHelper(long features, long flag) {
        // Every bit of flag must be set. For example, features 0b0110 with flag 0b0100 gives true,
        // flag 0b1100 gives false, and a zero flag always gives true.
        return (features & flag) == flag;
    }

    public String getTwoFactorAllowedDestinations() {
        return twoFactorAllowedDestinations;
    }

    public boolean isAllowTrustedDevices() {
        return allowTrustedDevices;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }

    public String getSamlToken() {
        return samlToken;
    }

    public boolean isReadOnlyServer() {
        return readOnlyServer;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public boolean canRedirectToPasswordReset() {
        return redirectToPasswordReset;
    }

    public boolean isMaxPasswordResetTriesReached() {
        return maxPasswordResetTriesReached;
    }

    public boolean isPatient() {
        return patient;
    }

    public FeatureInformation getFeatureInformation() {
        return featureInformation;
    }

    public boolean isRemoteProxyFollowUpRequired() {
        return remoteProxyFollowUpRequired;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    /**
     * The user's security points, e.g. "PRINTING"; may be null.
     */
    public List<String> getSecurityPoints() {
        return securityPoints;
    }

    /**
     * Null until the login chain has loaded them.
     */
    public List<PatientAccess> getPatientAccesses() {
        return patientAccesses;
    }

    /**
     * Stores the caller's list itself, without copying it.
     */
    public void setPatientAccesses(List<PatientAccess> patientAccesses) {
        this.patientAccesses = patientAccesses;
    }

    public boolean isCustomStringsLoadingComplete() {
        return customStringsLoadingComplete;
    }

    public void setCustomStringsLoadingComplete(boolean done) {
        customStringsLoadingComplete = done;
    }

    public boolean isBrandingSettingsLoadedDone() {
        return brandingSettingsLoadedDone;
    }

    public void setBrandingSettingsLoadedDone(boolean done) {
        brandingSettingsLoadedDone = done;
    }

    public boolean isTwoFactorSuccessful() {
        return twoFactorSuccessful;
    }

    public void setTwoFactorSuccessful(boolean done) {
        twoFactorSuccessful = done;
    }

    public boolean isPasswordExpiredSuccessful() {
        return passwordExpiredSuccessful;
    }

    public void setPasswordExpiredSuccessful(boolean done) {
        passwordExpiredSuccessful = done;
    }

    public boolean isTermsAndConditionsSuccessful() {
        return termsAndConditionsSuccessful;
    }

    public void setTermsAndConditionsSuccessful(boolean done) {
        termsAndConditionsSuccessful = done;
    }

    public boolean isFullPatientAccessDone() {
        return fullPatientAccessDone;
    }

    public void setFullPatientAccessDone(boolean done) {
        fullPatientAccessDone = done;
    }

    public boolean isMyChartRefAsyncLoginDone() {
        return myChartRefAsyncLoginDone;
    }

    public void setMyChartRefAsyncLoginDone(boolean done) {
        myChartRefAsyncLoginDone = done;
    }

    public boolean isSecondaryLoginSetupSuccessful() {
        return secondaryLoginSetupSuccessful;
    }

    public void setSecondaryLoginSetupSuccessful(boolean done) {
        secondaryLoginSetupSuccessful = done;
    }

    public boolean isOIDCFederatedLogoutRequested() {
        return oidcFederatedLogoutRequested;
    }

    /**
     * One-way: no member clears this flag once it is set on an instance.
     */
    public void setOIDCFederatedLogoutRequested() {
        oidcFederatedLogoutRequested = true;
    }
}
