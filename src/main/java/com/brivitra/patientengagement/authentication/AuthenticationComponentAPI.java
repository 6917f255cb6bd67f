/*
 * Implements the authentication component on top of a few shared stores. Restricted-access tokens
 * are pairs of entries in one private SharedPreferences file, keyed by the token type's value plus
 * ".orgId" or ".username". Creating, checking, reading and removing a token all build those same
 * two keys, so the methods must stay in step. Logging in with a token only checks that a token is
 * stored for the entry's organization, then keeps that organization in memory as the current
 * restricted-access session until it is cleared. Two-factor and feature requests go to
 * TwoFactorActivity, the generated login web service and the hosting application.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The program's authentication component: two-factor screens and information, restricted-access
 * tokens kept on the device, favorite organizations and the full feature access of the user.
 * The app has no two-factor opt-in or onboarding fragment, so those members give null.
 */
public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {
    /**
     * Name of the private preferences file that holds every token key; renaming it would leave
     * tokens already stored under the old name unread.
     */
    private static final String TOKEN_PREFS = "AuthenticationComponentAPI.RestrictedAccessTokens";

    /**
     * Kept in memory only. It starts empty and setFavoritedOrgs replaces it rather than merging
     * into it.
     */
    private List<IPhonebookEntry> _favoritedOrgs = new ArrayList<>();
    /**
     * Set by loginWithRestrictedAccessToken and set to null by
     * clearCurrentRestrictedAccessSession; a non-null value is what makes a restricted-access
     * session current.
     */
    private IPEOrganization _restrictedAccessOrganization;

    /**
     * A restricted-access token as stored on the device: the organization and user it was made for.
     */
    private static class RestrictedAccessToken implements IRestrictedAccessToken {
        private final String orgId;
        private final String username;

        RestrictedAccessToken(String orgId, String username) {
            this.orgId = orgId;
            this.username = username;
        }

        @Override
        public String getOrgId() {
            return orgId;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public boolean hasValues() {
            // Both values must be present. A token whose orgId or username key is missing counts
            // as absent, so hasRestrictedAccessToken gives false for it.
            return orgId != null && username != null;
        }
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation iTwoFactorInformation) {
        return null;
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, String samlToken) {
        return null;
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation iTwoFactorInformation) {
        return null;
    }

    /**
     * False: opt-in has no screen in this app.
     */
    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext) {
        return false;
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation iTwoFactorInformation) {
        // Uses the same activity as enrollment; only the final flag differs, false here and true
        // in getIntentForTwoFactorEnrollment.
        return TwoFactorActivity.makeIntent(context, iTwoFactorInformation, false);
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation iTwoFactorInformation) {
        return TwoFactorActivity.makeIntent(context, iTwoFactorInformation, true);
    }

    @Override
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> listener, OnWebServiceErrorListener onWebServiceErrorListener) {
        // The result goes straight to the caller's complete listener and failures go to its error
        // listener; nothing is kept here.
        GeneratedLoginWebServiceAPI.getApi().getTwoFactorInformation(userContext)
                .setCompleteListener(listener::onWebServiceComplete)
                .setErrorListener(onWebServiceErrorListener)
                .run();
    }

    @Override
    public boolean isBiometricAvailable(Context context) {
        return BiometricUtils.isBiometricAvailable(context);
    }

    @Override
    public String getSamlToken() {
        return SamlSessionManager.getSamlToken();
    }

    /**
     * Stores a token for the organization and the user of the current login on the device.
     */
    @Override
    public void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener) {
        // Only the username of the current login is stored with the token. Without a login there
        // is no user to tie the token to.
        AuthenticateResponse login = LoginWebServiceAPI.getApi().getCurrentLogin();
        // A null or empty orgId fails the same way as having no login, with the not-logged-in
        // message, and nothing is written.
        if (login == null || StringUtils.isNullOrEmpty(orgId)) {
            listener.onError(context.getString(R.string.wp_restricted_access_token_not_logged_in));
            return;
        }
        // The keys depend only on the token type, so a second call for the same type overwrites
        // the earlier token. apply() updates the in-memory preferences at once, so a
        // hasRestrictedAccessToken call right after onSuccess already sees the new values.
        getTokenPreferences().edit()
                .putString(tokenType.getValue() + ".orgId", orgId)
                .putString(tokenType.getValue() + ".username", login.getAuthUsername())
                .apply();
        listener.onSuccess();
    }

    @Override
    public void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener) {
        // A stored token for a different organization counts as missing, so it is overwritten with
        // one for orgId.
        if (hasRestrictedAccessToken(tokenType, orgId)) {
            listener.onSuccess();
        } else {
            createRestrictedAccessToken(context, userContext, tokenType, orgId, listener);
        }
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String orgId) {
        IRestrictedAccessToken token = getRestrictedAccessToken(tokenType);
        // Organization ids are compared without regard to case; for example, a stored "ABC"
        // matches orgId "abc".
        return token.hasValues() && StringUtils.equalsIgnoreCase(token.getOrgId(), orgId);
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType) {
        SharedPreferences prefs = getTokenPreferences();
        // Never returns null. Missing keys give a token with null fields, and its hasValues
        // reports that.
        return new RestrictedAccessToken(prefs.getString(tokenType.getValue() + ".orgId", null),
                prefs.getString(tokenType.getValue() + ".username", null));
    }

    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType) {
        // Removes both keys for this type only; tokens of other types stay stored.
        getTokenPreferences().edit()
                .remove(tokenType.getValue() + ".orgId")
                .remove(tokenType.getValue() + ".username")
                .apply();
    }

    /**
     * The server keeps no restricted-access tokens, so removing the device's copy is enough.
     */
    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext userContext) {
        removeRestrictedAccessTokenFromDevice(tokenType);
    }

    /**
     * With a token stored for the entry's organization, a restricted-access session with that
     * organization starts; it carries no patient, so success delivers null.
     */
    @Override
    public void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry entry, IPETheme theme, IRestrictedAccessTokenLoginListener loginListener) {
        // The only check is that a token of this type is stored for the entry's organization; no
        // request is sent.
        if (!hasRestrictedAccessToken(tokenType, entry.getOrgId())) {
            loginListener.onLoginError(context.getString(R.string.wp_restricted_access_token_missing));
            return;
        }
        // An entry that is not also an IPEOrganization still reports success but leaves no current
        // session, so hasCurrentRestrictedAccessSession then gives false.
        _restrictedAccessOrganization = entry instanceof IPEOrganization ? (IPEOrganization) entry : null;
        loginListener.onLoginSuccess(null);
    }

    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        return _restrictedAccessOrganization != null;
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return _restrictedAccessOrganization;
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        _restrictedAccessOrganization = null;
    }

    @Override
    public List<IPhonebookEntry> getFavoritedOrgs() {
        // Returns the stored list itself, so changes a caller makes show up in later calls.
        return _favoritedOrgs;
    }

    @Override
    public void setFavoritedOrgs(List favoritedOrgs) {
        // Copies the argument, so later changes to the caller's list do not reach the stored
        // favorites; a null argument throws NullPointerException from the ArrayList constructor.
        _favoritedOrgs = new ArrayList<IPhonebookEntry>(favoritedOrgs);
    }

    /**
     * Loads the features of the first user of the current organization from the server; then the
     * host marks all features loaded and the callback, when given, gets the
     * AuthenticateResponse.FeatureInformation.
     */
    @Override
    public void getFullFeatureAccessInformation(Context context, Consumer featureSelectCallback) {
        // Reads the organization context held by ContextProvider and builds the user context for
        // that organization's first user.
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        UserContext userContext = ContextProvider.getInstance().getUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
        GeneratedLoginWebServiceAPI.getApi().getFullFeatureAccess(userContext)
                .setCompleteListener(features -> {
                    // Features are marked done before the callback runs, so the callback already
                    // sees the host's finished state.
                    IAuthenticationComponentHostingApplication.getInstance().setAllFeaturesAsDone();
                    if (featureSelectCallback != null) {
                        featureSelectCallback.accept(features);
                    }
                })
                .run();
    }

    @Override
    public FeatureLoadStatus getFeatureLoadStatusForPatient(String orgId) {
        // The hosting application answers this; nothing is cached here.
        return IAuthenticationComponentHostingApplication.getInstance().getFeatureLoadStatusForPatient(orgId);
    }

    @Override
    public void executeOrgSelectDeeplink(Context context, String orgDeeplink) {
        // FLAG_ACTIVITY_NEW_TASK lets the deeplink start from a context that is not an activity,
        // such as the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(orgDeeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Looks up the application component on every call and uses its context, so that component
     * must be registered before any token method runs.
     */
    private static SharedPreferences getTokenPreferences() {
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return application.getContext().getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
    }
}
