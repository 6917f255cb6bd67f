package epic.mychart.android.library.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in session: the organization's server, the user, the patients the user may see and
 * the one shown. Everything is null or empty while nobody is logged in.
 */
public class SessionUtil {
    private static WebServer sWebServer;
    private static AuthenticateResponse sAuthenticateResponse;
    private static final List<PatientAccess> sPatientAccessList = new ArrayList<>();
    /** Index into sPatientAccessList; -1 is the logged-in user's own record. */
    private static int sCurrentPatientIndex = -1;
    private static final Map<String, IAuthenticationComponentAPI.FeatureLoadStatus> sFeatureLoadStatus = new HashMap<>();

    public static UserContext getCurrentUserContext() {
        return ContextProvider.getInstance().getUserContext(sWebServer, sAuthenticateResponse);
    }

    public static PatientContext getCurrentPatientContext() {
        return ContextProvider.getInstance().getPatientContext(sWebServer, sAuthenticateResponse, getSelectedPatient());
    }

    /**
     * Starts the session: the server the login went to and the user it answered with.
     */
    public static void onInitialLoginCompleted(Context context, com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse authenticateResponse,
                                               IAuthenticationComponentAPI.IPhonebookEntry openEntry, IAuthenticationComponentAPI.LoginRequest.AuthType requestedAuthType) {
        endSession();
        sWebServer = openEntry instanceof WebServer ? (WebServer) openEntry : new WebServer(openEntry.getOrgId(), openEntry.getDisplayName(), openEntry.getUrl());
        sAuthenticateResponse = new AuthenticateResponse(authenticateResponse);
        ContextProvider.getInstance().setOrganizationContext(new OrganizationContext(sWebServer, Collections.<IPEUser>singletonList(sAuthenticateResponse)));
        LoginPreferencesUtil.onLoginStarted(sWebServer.getOrgId(), authenticateResponse.getSessionToken());
    }

    /**
     * The login's patient accesses: the user's own first when the user is a patient, then the
     * proxy accesses. The user's own record is shown.
     */
    public static void onPatientsLoaded(List patients) {
        sPatientAccessList.clear();
        sCurrentPatientIndex = -1;
        for (Object patient : patients) {
            com.brivitra.patientengagement.authentication.login.models.PatientAccess access = (com.brivitra.patientengagement.authentication.login.models.PatientAccess) patient;
            boolean primary = sAuthenticateResponse != null && sAuthenticateResponse.isPatient() && access.getAccountId().equals(sAuthenticateResponse.getAccountId());
            sPatientAccessList.add(new PatientAccess(access.getAccountId(), access.getEncryptedIdentifier(), access.getName(), primary, access.getSecurityPoints(), sPatientAccessList.size()));
            sFeatureLoadStatus.put(access.getAccountId(), IAuthenticationComponentAPI.FeatureLoadStatus.LOADING);
        }
    }

    /**
     * A new patient access list during the session; the shown patient stays shown when still listed.
     */
    public static void onPatientsUpdated(List patients, Context sessionConfigurationContext) {
        String shownAccountId = sCurrentPatientIndex >= 0 ? getCurrentAccountId() : null;
        onPatientsLoaded(patients);
        if (shownAccountId != null) {
            MyChartRefComponentAPI.selectPatientAccount(sessionConfigurationContext, shownAccountId, null);
        }
    }

    public static IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId) {
        IAuthenticationComponentAPI.FeatureLoadStatus status = sFeatureLoadStatus.get(patientId);
        return status != null ? status : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }

    public static void setAllFeaturesAsDone(Context context) {
        sFeatureLoadStatus.replaceAll((patientId, status) -> IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED);
    }

    /**
     * The shown patient's account id; the user's own when no patient access is shown.
     */
    public static String getCurrentAccountId() {
        PatientAccess access = getCurrentPatientAccess();
        if (access != null) {
            return access.getAccountId();
        }
        return sAuthenticateResponse != null ? sAuthenticateResponse.getAccountId() : null;
    }

    public static boolean isBridgingEnabled() {
        return sAuthenticateResponse != null && sAuthenticateResponse.isFeatureEnabled("MEDICATIONSBRIDGING");
    }

    public static boolean isWebMedicationsEnabled() {
        return sAuthenticateResponse != null && sAuthenticateResponse.isFeatureEnabled("WEBMEDICATIONS");
    }

    public static boolean hasWebSession() {
        return WebAppUtil.isWebSessionAvailable();
    }

    public static WebServer getWebServer() {
        return sWebServer;
    }

    public static AuthenticateResponse getAuthenticateResponse() {
        return sAuthenticateResponse;
    }

    /**
     * @param index position in the patient access list; -1 for the user's own record
     */
    public static PatientAccess getPatient(int index) {
        if (index < 0) {
            return sAuthenticateResponse != null ? (PatientAccess) sAuthenticateResponse.getPatient() : null;
        }
        return index < sPatientAccessList.size() ? sPatientAccessList.get(index) : null;
    }

    public static int getCurrentPatientIndex() {
        return sCurrentPatientIndex;
    }

    public static PatientAccess getCurrentPatientAccess() {
        return getPatient(sCurrentPatientIndex);
    }

    public static PatientAccess getSelectedPatient() {
        return getCurrentPatientAccess();
    }

    public static List<PatientAccess> getPatientAccessList() {
        return sPatientAccessList;
    }

    /**
     * @param index position in the patient access list; -1 for the user's own record
     */
    public static void selectPatient(Context context, int index) {
        sCurrentPatientIndex = index;
    }

    public static boolean hasMultiplePatientAccess() {
        return sPatientAccessList.size() > 1;
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return sAuthenticateResponse != null && sAuthenticateResponse.isFeatureAvailable(feature);
    }

    public static String getUsername() {
        return sAuthenticateResponse != null ? sAuthenticateResponse.getUsername() : null;
    }

    /**
     * A request body for the session's server naming the organization and the logged-in user.
     */
    public static HashMap<String, Object> newUserRequest() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("orgId", sWebServer.getOrgId());
        request.put("accountId", sAuthenticateResponse.getAccountId());
        return request;
    }

    public static void endSession() {
        sWebServer = null;
        sAuthenticateResponse = null;
        sPatientAccessList.clear();
        sCurrentPatientIndex = -1;
        sFeatureLoadStatus.clear();
        ContextProvider.getInstance().setOrganizationContext(null);
    }
}
