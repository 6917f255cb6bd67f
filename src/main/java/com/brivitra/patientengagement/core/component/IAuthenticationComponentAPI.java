/*
 * Declares the authentication component and the types it exchanges: login requests, the
 * organization phonebook entries a user signs in to, two-factor information, and restricted access
 * tokens kept per token type. Token and two-factor operations report their results through
 * listener callbacks rather than return values. The nested enums carry Gson @SerializedName values
 * so they serialize as numeric strings, and each has an int lookup with its own fallback.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface IAuthenticationComponentAPI extends IComponentAPI {

    /**
     * Each constant stores an explicit int in _value; the Gson name "2" on PreloginCovidStatus
     * equals its value 2, so JSON and fromValue agree for it.
     */
    enum RestrictedAccessTokenType {
        @SerializedName("2")
        PreloginCovidStatus(2);


        private final int _value;
        RestrictedAccessTokenType(int value) {
            _value = value;

        }
        /**
         * Looks up by _value, not ordinal: fromValue(2) returns PreloginCovidStatus, and any other
         * value, for example 0, returns null rather than a default, so callers must check for
         * null.
         */
        public static RestrictedAccessTokenType fromValue(final int value) {
            RestrictedAccessTokenType[] types = RestrictedAccessTokenType.values();
            for (RestrictedAccessTokenType type : types) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * The Gson names "0" to "4" equal each constant's ordinal, which fromValue relies on;
     * reordering or inserting constants would shift ordinals and break that match.
     */
    enum IDType {
        @SerializedName("0")
        UNKNOWN,
        @SerializedName("1")
        INTERNAL_ID,
        @SerializedName("2")
        CID,
        @SerializedName("3")
        NONE,
        @SerializedName("4")
        REL_ID;
        /**
         * Compares against ordinal(): fromValue(4) returns REL_ID, while an out-of-range value
         * such as 7 or -1 falls through to UNKNOWN instead of null.
         */
        public static IDType fromValue(final int value) {
            for (IDType type : IDType.values()) {
                if (type.ordinal() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Holds the inputs for one login attempt; the fields are assigned only in the constructors and
     * exposed through getters, with no setters.
     */
    class LoginRequest {
        public enum AuthType {
            PASSWORD,
            DEVICE_TOKEN,
            TOKEN,
            OAUTH_TOKEN
        }

        private IPhonebookEntry entry;
        private String username;
        private String password;
        private AuthType authType;
        private boolean rememberMe;
        private boolean skipValidation;

        public LoginRequest(IPhonebookEntry entry,
                            String username,
                            String password,
                            AuthType authType,
                            boolean rememberMe,
                            boolean skipValidation
        ) {
            this.entry = entry;
            this.username = username;
            this.password = password;
            this.authType = authType;
            this.rememberMe = rememberMe;
            this.skipValidation = skipValidation;
        }

        /**
         * Sets skipValidation to false by delegating to the six-argument constructor.
         */
        public LoginRequest(IPhonebookEntry entry,
                            String username,
                            String password,
                            AuthType authType,
                            boolean rememberMe
        ) {
            this(entry, username, password, authType, rememberMe, false);
        }

        public IPhonebookEntry getEntry() {
            return entry;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public AuthType getAuthType() {
            return authType;
        }

        public boolean isRememberMe() {
            return rememberMe;
        }

        public boolean isSkipValidation() {
            return skipValidation;
        }
    }

    /**
     * Same pattern as IDType: the Gson names "0" to "4" match ordinals, and fromValue maps any
     * unmatched int, such as 5, to UNKNOWN.
     */
    enum FeatureLoadStatus {
        @SerializedName("0")
        UNKNOWN,
        @SerializedName("1")
        FULLY_LOADED,
        @SerializedName("2")
        PARTIALLY_LOADED,
        @SerializedName("3")
        LOADING,
        @SerializedName("4")
        FAILED;

        public static FeatureLoadStatus fromValue(final int value) {
            for (FeatureLoadStatus status : FeatureLoadStatus.values()) {
                if (status.ordinal() == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * These two-factor methods take an ITwoFactorInformation, the type loadTwoFactorInformation
     * hands to its completion listener; a later overload takes a SAML token string instead.
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation iTwoFactorInformation);

    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation iTwoFactorInformation);

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation iTwoFactorInformation);

    boolean supportsTwoFactorOptIn(UserContext userContext);

    boolean isBiometricAvailable(Context context);

    /**
     * Results come through the listener's onError(message) or onSuccess();
     * createRestrictedAccessToken below takes the identical argument list.
     */
    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener);

    String getSamlToken();

    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener);

    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> listener, OnWebServiceErrorListener onWebServiceErrorListener);

    /**
     * Extends Serializable, so an implementation can be stored in an Intent extra or Bundle, as
     * the Intent-building two-factor methods above may need.
     */
    interface ITwoFactorInformation extends Serializable {
        boolean isOptedIn();
        boolean allowOptIn();
        boolean allowOptInTOTP();
        boolean isEmailDeliveryConfigured();
        boolean isSMSDeliveryConfigured();
        boolean isOptedInTOTP();
    }

    /**
     * Takes only the token type; the following variant, which also covers the server, additionally
     * takes a UserContext.
     */
    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType);

    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext userContext);

    /**
     * The outcome arrives through IRestrictedAccessTokenLoginListener: onLoginSuccess supplies the
     * resulting PatientContext, and onLoginError supplies a message.
     */
    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry entry, IPETheme theme, IRestrictedAccessTokenLoginListener loginListener);

    /**
     * This check takes an orgId as well as the type, whereas getRestrictedAccessToken looks up by
     * type alone.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String orgId);

    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    boolean hasCurrentRestrictedAccessSession();

    IPEOrganization getCurrentRestrictedAccessOrganization();

    void clearCurrentRestrictedAccessSession();

    List<IPhonebookEntry> getFavoritedOrgs();

    void setFavoritedOrgs(List favoritedOrgs);

    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation iTwoFactorInformation);

    void getFullFeatureAccessInformation(Context context, Consumer featureSelectCallback);

    /**
     * Status is looked up per organization id and is one of the FeatureLoadStatus states, from
     * UNKNOWN through FAILED.
     */
    FeatureLoadStatus getFeatureLoadStatusForPatient(String orgId);

    void executeOrgSelectDeeplink(Context context, String orgDeeplink);

    /**
     * Overload of getFragmentForTwoFactorOptIn that takes a SAML token string in place of
     * ITwoFactorInformation; getSamlToken above returns a String of that kind.
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, String samlToken);

    /**
     * hasValues lets a caller tell whether a stored token holds data before reading its orgId or
     * username.
     */
    interface IRestrictedAccessToken {
        String getOrgId();
        String getUsername();

        boolean hasValues();
    }

    interface IRestrictedAccessTokenLoginListener {
        void onLoginError(String message);
        void onLoginSuccess(PatientContext patientContext);
    }

    interface ICreateRestrictedAccessTokenListener {
        void onError(String message);
        void onSuccess();
    }

    /**
     * Describes one organization a user can sign in to; getters that take a Context, such as icon,
     * colors, sort order, padding and margin, compute values that depend on that Context, and
     * setSelected, setDescription and clear change the entry's state.
     */
    interface IPhonebookEntry {
        void openInBrowser(Context context);

        String getPrivacyPolicyUrl();

        boolean isSecure();

        int getIconResId(Context context);

        boolean isAvailable(Context context);

        String getDisplayName();

        boolean isEnabled();

        void setSelected(boolean selected);

        String getLabel();

        String getTitle();

        boolean isDefault();

        String getDescription();

        String getHost();

        Bitmap getLogo();

        void openLogin(Context context);

        int getColor(Context context);

        Collection getProviders();

        String getSubtitle();

        boolean isLocked();

        void clear();

        String getEntryType();

        String getTag();

        String getPhoneNumber();

        String getMyChartBrandName();

        String getOrgId();

        String getOrganizationName();

        String getUrl();

        String getWebsiteName();

        String getEmail();

        void showInfo(Context context);

        String getAddress();

        int getTextColor(Context context);

        boolean isVisible();

        String getRegion();

        int getBackgroundColor(Context context);

        String getCountry();

        int getSortOrder(Context context);

        void setDescription(String description);

        int getPadding(Context context);

        int getMargin(Context context);

        boolean isPrimary();
    }
}
