package stubs.orgserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the organisations' servers, for the tests and the start example; not part of the app.
 * It reads a JSON data file of organisations and their accounts at start (stubs/data/orgs.json) and serves,
 * on loopback, GET {base}phonebook and each organisation's calls, POST {base}org/{orgId}/api/{Operation}.
 * Every answer is computed from the request and that data; what the calls change (failed attempts, passwords,
 * sessions, sent codes, devices, accepted terms, linked devices) stays in memory until the server stops.
 * An organisation marked "overloaded" answers HTTP 429. Start by hand: OrgServer [port] [data file].
 */
public final class OrgServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Reads the data file and starts serving on port (0 = a free one). */
    public OrgServer(int port, String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Path.of(dataFile))) {
            for (JsonElement org : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("orgs")) {
                orgs.put(str(org.getAsJsonObject().getAsJsonObject("entry"), "orgId"), org.getAsJsonObject());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        OrgServer server = new OrgServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/data/orgs.json");
        System.out.println("Organisation server stand-in at " + server.getBaseUrl() + " (phonebook: "
                + server.getBaseUrl() + "phonebook)");
    }

    /** "http://localhost:{port}/", the phonebook URL setting for the client. */
    public String getBaseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last two-factor code sent to the user and not yet used, as the user's inbox would show it. */
    public synchronized String getSentCode(String orgId, String username) {
        return str(find(orgs.get(orgId), "username", username), "sentCode");
    }

    /** The ids of the account's linked devices (health-data links) as they stand now. */
    public synchronized List<String> getLinkedDeviceIds(String orgId, String accountId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement link : arr(find(orgs.get(orgId), "accountId", accountId), "linkedDevices")) {
            ids.add(str(link.getAsJsonObject(), "linkedId"));
        }
        return ids;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int code = 200;
        Object answer = null;
        try {
            if (path.length == 2 && path[1].equals("phonebook")) {
                answer = phonebook();
            } else if (path.length == 5 && path[1].equals("org") && path[3].equals("api") && orgs.containsKey(path[2])) {
                JsonObject org = orgs.get(path[2]);
                if (bool(org, "overloaded")) {
                    code = 429;
                } else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    answer = call(org, path[4], JsonParser.parseString(body).getAsJsonObject());
                }
            } else {
                code = 404;
            }
        } catch (RuntimeException e) {
            code = 400;
            System.out.println("OrgServer: " + exchange.getRequestURI() + " refused: " + e);
        }
        byte[] body = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code == 200 && answer == null ? 204 : code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject phonebook() {
        JsonArray servers = new JsonArray();
        for (JsonObject org : orgs.values()) {
            JsonObject entry = org.getAsJsonObject("entry").deepCopy();
            entry.addProperty("url", getBaseUrl() + "org/" + str(entry, "orgId") + "/");
            servers.add(entry);
        }
        return with("webServers", servers);
    }

    private Object call(JsonObject org, String operation, JsonObject req) {
        switch (operation) {
            case "Authenticate":
                return authenticate(org, req);
            case "GetPatientAccesses": {
                JsonObject user = session(org, req);
                JsonArray accesses = new JsonArray();
                List<JsonElement> ids = new ArrayList<>(arr(user, "proxies").asList());
                if (bool(req, "remoteProxyEligible")) {
                    ids.addAll(arr(user, "remoteProxies").asList());
                }
                for (JsonElement id : ids) {
                    accesses.add(access(need(find(org, "accountId", id.getAsString()))));
                }
                return accesses;
            }
            case "GetFederatedOIDCLogout":
                session(org, req);
                return with("mobileLogoutUrl", org.has("oidcLogoutUrl") ? str(org, "oidcLogoutUrl") + "?id_token_hint=" + str(req, "sessionToken") : null);
            case "GetTwoFactorInformation": {
                JsonObject user = session(org, req);
                JsonObject answer = new JsonObject();
                answer.add("destinations", GSON.toJsonTree(destinations(user)));
                answer.addProperty("allowRemember", bool(org, "allowTrustedDevices"));
                answer.addProperty("maskedEmail", maskEmail(str(user, "email")));
                answer.addProperty("maskedPhone", maskPhone(str(user, "phone")));
                return answer;
            }
            case "GetFullFeatureAccess": return with("enabledFeatures", arr(session(org, req), "features"));
            case "SendTwoFactorCode": {
                JsonObject user = session(org, req);
                String destination = str(req, "destination");
                if (!destinations(user).contains(destination)) {
                    throw new IllegalArgumentException("no destination " + destination);
                }
                user.addProperty("sentCode", String.format("%06d", random.nextInt(1_000_000)));
                System.out.println("OrgServer: code " + str(user, "sentCode") + " sent to " + str(user, "username")
                        + " by " + destination);
                return null;
            }
            case "VerifyTwoFactorCode": {
                JsonObject user = session(org, req);
                boolean matches = user.has("sentCode") && str(user, "sentCode").equals(str(req, "code"));
                if (matches) {
                    user.remove("sentCode");
                }
                return matches;
            }
            case "ChangePassword": {
                JsonObject user = find(org, "username", str(req, "username"));
                String newPassword = str(req, "newPassword");
                boolean changed = user != null && user.has("password") && str(user, "password").equals(str(req, "currentPassword"))
                        && newPassword != null && !newPassword.isEmpty();
                if (changed) {
                    user.addProperty("password", newPassword);
                    user.addProperty("passwordExpired", false);
                    user.addProperty("failedAttempts", 0);
                    user.addProperty("passwordVersion", num(user, "passwordVersion") + 1);
                }
                return changed;
            }
            case "GetOrgTerms":
                account(org, req);
                return with("terms", str(org, "terms"));
            case "AcceptOrgTerms":
                account(org, req).addProperty("termsAccepted", true);
                return null;
            case "GetCustomStrings": {
                JsonObject answer = with("locales", org.get("locales"));
                answer.addProperty("orgId", str(org.getAsJsonObject("entry"), "orgId"));
                return answer;
            }
            case "GetBranding": return with("colors", org.get("branding"));
            case "AddDevice":
                return addDevice(org, req);
            case "SaveDeviceSettings": {
                JsonObject device = device(account(org, req), "deviceId", str(req, "deviceId"));
                if (device != null) {
                    device.addProperty("pushEnabled", bool(req, "pushEnabled"));
                }
                return with("saved", device != null);
            }
            case "GetAlerts": return with("alerts", arr(account(org, req), "alerts"));
            case "GetCommunityLinks": return with("linkedOrgIds", arr(account(org, req), "linkedOrgIds"));
            case "LogAuditEvent":
                arr(account(org, req), "auditEvents").add(need(req.get("event")));
                return null;
            case "UnlinkDevice": {
                JsonArray links = arr(need(find(org, "accountId", str(req, "wprId"))), "linkedDevices");
                JsonObject link = null;
                for (JsonElement e : links) {
                    if (str(e.getAsJsonObject(), "linkedId").equals(str(req, "linkedId"))
                            && num(e.getAsJsonObject(), "externalSource") == num(req, "externalSource")) {
                        link = e.getAsJsonObject();
                    }
                }
                links.remove(need(link));
                return null;
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /**
     * Checks the login by its kind (password, device token, token, OAuth token) and answers with the
     * account's state; only Success and PasswordExpired open a session.
     */
    private JsonObject authenticate(JsonObject org, JsonObject req) {
        JsonObject answer = with("readOnlyServer", bool(org, "readOnly"));
        String username = str(req, "username");
        String password = str(req, "password");
        JsonObject user;
        String status;
        switch (String.valueOf(str(req, "authType"))) {
            case "DEVICE_TOKEN":
                user = find(org, "username", password);
                status = user == null ? "SecondaryLoginUnknownError" : deviceStatus(user, username);
                break;
            case "TOKEN":
                user = byLoginToken(org, username);
                status = user != null && str(user.getAsJsonObject("loginTokens"), username).equals(password) ? null : "Failed";
                break;
            case "OAUTH_TOKEN":
                user = byLoginToken(org, password);
                status = user == null ? "Failed" : null;
                break;
            default:
                user = find(org, "username", username);
                status = passwordStatus(org, user, password, answer);
        }
        if (status == null) {
            status = bool(user, "passwordExpired") ? "PasswordExpired" : "Success";
        }
        answer.addProperty("status", status);
        if (!status.equals("Success") && !status.equals("PasswordExpired")) {
            return answer;
        }
        String sessionToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, user);
        answer.addProperty("sessionToken", sessionToken);
        answer.addProperty("accountId", str(user, "accountId"));
        answer.addProperty("name", str(user, "name"));
        answer.add("securityPoints", arr(user, "securityPoints"));
        answer.addProperty("authUsername", str(user, "username"));
        answer.addProperty("patient", bool(user, "patient"));
        answer.addProperty("available2017Features", num(user.has("available2017Features") ? user : org, "available2017Features"));
        answer.addProperty("twoFactorStatus", user.has("twoFactor") ? str(user, "twoFactor")
                : org.has("twoFactor") ? str(org, "twoFactor") : "NotRequired");
        String destinations = String.join(",", destinations(user));
        answer.addProperty("twoFactorAllowedDestinations", destinations.isEmpty() ? null : destinations);
        answer.addProperty("allowTrustedDevices", bool(org, "allowTrustedDevices"));
        answer.addProperty("maskedEmail", maskEmail(str(user, "email")));
        answer.addProperty("maskedPhone", maskPhone(str(user, "phone")));
        answer.addProperty("showTerms", org.has("terms") && !bool(user, "termsAccepted") ? "Show" : "DoNotShow");
        answer.add("featureInformation", with("enabledFeatures", arr(user, "features")));
        answer.addProperty("remoteProxyFollowUpRequired", !arr(user, "remoteProxies").isEmpty());
        return answer;
    }

    /**
     * Null when the password is right; otherwise "Failed", counting the attempt. From the org's
     * maxLoginAttempts on, the account stays locked and the answer offers the password reset (when the
     * org has one) until the user's reset tries are used up.
     */
    private static String passwordStatus(JsonObject org, JsonObject user, String password, JsonObject answer) {
        if (user == null || !user.has("password")) {
            return "Failed";
        }
        int max = num(org, "maxLoginAttempts");
        int failed = num(user, "failedAttempts");
        if (failed < max && str(user, "password").equals(password)) {
            user.addProperty("failedAttempts", 0);
            return null;
        }
        if (failed < max) {
            user.addProperty("failedAttempts", ++failed);
        }
        if (failed >= max && bool(org, "passwordReset")) {
            answer.addProperty(num(user, "passwordResetTries") >= num(org, "maxPasswordResetTries")
                    ? "maxPasswordResetTriesReached" : "redirectToPasswordReset", true);
        }
        return "Failed";
    }

    /** Null when the device token is one of the user's active devices added since the last password change. */
    private static String deviceStatus(JsonObject user, String deviceToken) {
        if (arr(user, "devices").isEmpty()) {
            return "SecondaryLoginDeviceNotFound";
        }
        JsonObject device = device(user, "deviceToken", deviceToken);
        if (device == null) {
            return "SecondaryLoginInvalidAuthToken";
        }
        if (bool(device, "inactive")) {
            return "SecondaryLoginDeviceInActive";
        }
        return num(device, "passwordVersion") != num(user, "passwordVersion") ? "SecondaryLoginPasswordChanged" : null;
    }

    /** Registers the device for device-token login when the org offers it; a new token each time. */
    private JsonObject addDevice(JsonObject org, JsonObject req) {
        JsonObject user = find(org, "accountId", str(req, "accountId"));
        JsonObject result = new JsonObject();
        if (user == null || !str(user, "username").equalsIgnoreCase(str(req, "username"))
                || !arr(org.getAsJsonObject("entry"), "features").contains(new JsonPrimitive("PASSCODE_LOGIN"))) {
            result.addProperty("status", "ADD_DEVICE_FAILED");
        } else {
            arr(user, "devices").remove(device(user, "deviceId", str(req, "deviceId")));
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", str(req, "deviceId"));
            device.addProperty("deviceToken", UUID.randomUUID().toString());
            device.addProperty("passwordVersion", num(user, "passwordVersion"));
            arr(user, "devices").add(device);
            result.addProperty("status", "ADD_DEVICE_SUCCEEDED");
            result.addProperty("deviceToken", str(device, "deviceToken"));
        }
        return with("AddDeviceResponse", result);
    }

    /** The account the library's calls name by "accountId". */
    private static JsonObject account(JsonObject org, JsonObject req) {
        return need(find(org, "accountId", str(req, "accountId")));
    }

    private JsonObject session(JsonObject org, JsonObject req) {
        JsonObject user = sessions.get(str(req, "sessionToken"));
        if (user == null || !org.getAsJsonArray("accounts").contains(user)) {
            throw new IllegalArgumentException("no session");
        }
        return user;
    }

    private static JsonObject with(String key, Object value) {
        JsonObject answer = new JsonObject();
        answer.add(key, GSON.toJsonTree(value));
        return answer;
    }

    private static JsonObject access(JsonObject patient) {
        JsonObject access = new JsonObject();
        access.addProperty("accountId", str(patient, "accountId"));
        access.addProperty("name", str(patient, "name"));
        access.addProperty("encryptedIdentifier", Base64.getEncoder().encodeToString(str(patient, "accountId").getBytes(StandardCharsets.UTF_8)));
        access.add("securityPoints", arr(patient, "securityPoints"));
        return access;
    }

    private static List<String> destinations(JsonObject user) {
        List<String> destinations = new ArrayList<>();
        if (user.has("email")) {
            destinations.add("email");
        }
        if (user.has("phone")) {
            destinations.add("sms");
        }
        return destinations;
    }

    private static String maskEmail(String email) {
        return email == null ? null : email.charAt(0) + "***" + email.substring(email.indexOf('@') - 1);
    }

    private static String maskPhone(String phone) {
        return phone == null ? null : "***-***-" + phone.substring(phone.length() - 4);
    }

    private static JsonObject find(JsonObject org, String key, String value) {
        for (JsonElement account : org.getAsJsonArray("accounts")) {
            if (value != null && value.equalsIgnoreCase(str(account.getAsJsonObject(), key))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byLoginToken(JsonObject org, String token) {
        for (JsonElement account : org.getAsJsonArray("accounts")) {
            if (token != null && obj(account.getAsJsonObject(), "loginTokens").has(token)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject device(JsonObject user, String key, String value) {
        for (JsonElement device : arr(user, "devices")) {
            if (value != null && value.equals(str(device.getAsJsonObject(), key))) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> T need(T value) {
        if (value == null) {
            throw new IllegalArgumentException("not found");
        }
        return value;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** The object's array under key, created empty when missing so changes stay in the data. */
    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }
}
