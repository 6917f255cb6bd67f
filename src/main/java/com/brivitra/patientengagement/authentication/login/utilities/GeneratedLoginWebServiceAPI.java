/*
 * Builds web service tasks for the login server operations; callers attach listeners and start
 * them with run(). Authenticate builds its body from the login request and posts to the request
 * entry's URL. Every other method goes through the user-context overload, which puts the session
 * token of LoginWebServiceAPI's last login first, then copies the name/value pairs. Both paths end
 * in the string-URL overload, which gets the application context from the component registry and
 * posts to the organization URL plus "api/" plus the operation name.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetFederatedOIDCLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * One method per operation of the organization server: POST {org url}api/{Operation} with a JSON
 * body. Calls made for a user send the session token of the current login.
 */
public class GeneratedLoginWebServiceAPI {
    private static final GeneratedLoginWebServiceAPI API = new GeneratedLoginWebServiceAPI();

    public static GeneratedLoginWebServiceAPI getApi() {
        return API;
    }

    /**
     * Unlike the other operations, this body has no sessionToken key, and the URL comes from the
     * request's entry rather than from a user context.
     */
    public WebServiceTask<AuthenticateResponse> authenticate(IAuthenticationComponentAPI.LoginRequest request) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", request.getUsername());
        body.put("password", request.getPassword());
        body.put("authType", request.getAuthType());
        body.put("rememberMe", request.isRememberMe());
        return call(request.getEntry().getUrl(), "Authenticate", body, AuthenticateResponse.class);
    }

    public WebServiceTask<GetPatientAccessesResponse> getPatientAccesses(UserContext userContext, boolean includeProxies, boolean remoteProxyEligible) {
        return call(userContext, "GetPatientAccesses", GetPatientAccessesResponse.class,
                "includeProxies", includeProxies, "remoteProxyEligible", remoteProxyEligible);
    }

    public WebServiceTask<GetFederatedOIDCLogoutResponse> getFederatedOIDCLogout(UserContext userContext) {
        return call(userContext, "GetFederatedOIDCLogout", GetFederatedOIDCLogoutResponse.class);
    }

    public WebServiceTask<TwoFactorInformation> getTwoFactorInformation(UserContext userContext) {
        return call(userContext, "GetTwoFactorInformation", TwoFactorInformation.class);
    }

    public WebServiceTask<AuthenticateResponse.FeatureInformation> getFullFeatureAccess(UserContext userContext) {
        return call(userContext, "GetFullFeatureAccess", AuthenticateResponse.FeatureInformation.class);
    }

    /**
     * Has the server send a two-factor code to the destination ("email" or "sms").
     */
    public WebServiceTask<Void> sendTwoFactorCode(UserContext userContext, String destination) {
        return call(userContext, "SendTwoFactorCode", null, "destination", destination);
    }

    /**
     * Answers true when the code matches the last one sent.
     */
    public WebServiceTask<Boolean> verifyTwoFactorCode(UserContext userContext, String code) {
        return call(userContext, "VerifyTwoFactorCode", Boolean.class, "code", code);
    }

    /**
     * Fields are read as alternating name and value: ("code", "1234") puts key code with value
     * "1234". An odd count makes fields[i + 1] run past the array and throw
     * ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
     */
    private static <T> WebServiceTask<T> call(UserContext userContext, String operation, Class<T> responseClass, Object... fields) {
        Map<String, Object> body = new HashMap<>();
        AuthenticateResponse login = LoginWebServiceAPI.getApi().getCurrentLogin();
        // The token comes from the process-wide last login, not from userContext. Before any login
        // the key is still put, with a null value.
        body.put("sessionToken", login == null ? null : login.getSessionToken());
        // Pairs are copied after sessionToken, so a pair named sessionToken would replace it.
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        return call(userContext.getOrganization().getUrl(), operation, body, responseClass);
    }

    /**
     * Nothing is inserted between orgUrl and "api/", so orgUrl must already end with a slash; a
     * base ending in / plus GetTwoFactorInformation gives .../api/GetTwoFactorInformation.
     */
    private static <T> WebServiceTask<T> call(String orgUrl, String operation, Object body, Class<T> responseClass) {
        // The registry returns null unless an IApplicationComponentAPI is registered under
        // Application, and the next line uses it unchecked.
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return new WebServiceTask<>(application.getContext(), orgUrl + "api/" + operation, body, responseClass);
    }
}
