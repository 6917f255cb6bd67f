package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

/**
 * Logs in at the organization server and keeps the answer: its session token identifies the
 * user in the calls that follow.
 */
public class LoginWebServiceAPI {
    private static final LoginWebServiceAPI API = new LoginWebServiceAPI();

    private volatile AuthenticateResponse _currentLogin;

    public static LoginWebServiceAPI getApi() {
        return API;
    }

    /**
     * The task is returned unstarted; run() sends the request.
     */
    public WebServiceTask<AuthenticateResponse> performLogin(IAuthenticationComponentAPI.LoginRequest request,
                                                             OnWebServiceCompleteListener<AuthenticateResponse> completeListener,
                                                             OnWebServiceErrorListener errorListener) {
        return GeneratedLoginWebServiceAPI.getApi().authenticate(request)
                .setCompleteListener(response -> {
                    _currentLogin = response;
                    completeListener.onWebServiceComplete(response);
                })
                .setErrorListener(errorListener);
    }

    /**
     * The answer to the last login, or null before any.
     */
    public AuthenticateResponse getCurrentLogin() {
        return _currentLogin;
    }
}
