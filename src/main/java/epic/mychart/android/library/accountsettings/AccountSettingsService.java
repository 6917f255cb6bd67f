/*
 * Static helpers for account settings. addDevice and saveDeviceSettings each start from
 * SessionUtil.newUserRequest(), add their fields, send the request through WebServiceTask to the
 * session server's API URL for the method name, and translate the outcome into listener calls on
 * the main thread. Both read SessionUtil.getWebServer() without a null check, so they need a
 * session with a server. The availability checks only read SessionUtil state. startDownloadTask is
 * separate: an AsyncTask that copies a URL's bytes into a file named through DeviceUtil.
 */
package epic.mychart.android.library.accountsettings;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.webservice.WebServiceTask;
import com.google.gson.JsonObject;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The user's account settings on the session's server: this device for device login.
 */
public class AccountSettingsService {

    /**
     * Called on the main thread, with either the raw answer text or a ServiceError wrapping the
     * call's failure.
     */
    public interface AddDeviceListener {
        void onResponse(String result);

        void onError(ServiceError error);
    }

    /**
     * onSave and onFailSave follow the server's answer; OnServerError is used only when the call
     * itself failed.
     */
    public interface SaveSettingsListener {
        void onSave();

        void onFailSave();

        void OnServerError(ServiceError error);
    }

    /** The server's answer to SaveDeviceSettings. */
    public static class SaveResult {
        /**
         * Filled by Gson from the JSON field "saved"; it stays false when the field is absent.
         */
        private boolean saved;
    }

    /**
     * Downloads the URL into the app's files; the listener (when given) gets the file, or null
     * when the download failed. The task can be cancelled.
     */
    public static AsyncTask startDownloadTask(String url, String fileName, Consumer<File> listener) {
        // doInBackground runs on a pool thread; onPostExecute delivers the file on the main
        // thread.
        return new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // FileOutputStream replaces any existing file of that name.
                File file = DeviceUtil.getDownloadFile(fileName);
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Stops at end of stream, when read returns -1, or once cancelled. A cancelled
                    // task returns the partly written file, but AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the listener is not called.
                    for (int read; (read = in.read(buffer)) > 0 && !isCancelled(); ) {
                        out.write(buffer, 0, read);
                    }
                    return file;
                } catch (IOException e) {
                    // Any I/O failure, including a bad URL, gives null, and the listener gets
                    // null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (listener != null) {
                    listener.accept(file);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isAccountSettingsEnabled() {
        // Enabled exactly while an authenticate response is stored, the same test WPAPIUserManager
        // uses for logged in.
        return SessionUtil.getAuthenticateResponse() != null;
    }

    /**
     * The session's server offers device (passcode) login: phonebook feature "PASSCODE_LOGIN".
     */
    public static boolean isPasscodeAvailable() {
        WebServer server = SessionUtil.getWebServer();
        // With no session server, this is false rather than failing.
        return server != null && server.hasFeature("PASSCODE_LOGIN");
    }

    /**
     * Registers this device for device login; the listener gets the server's raw answer (an
     * AddDeviceResponse under that name).
     */
    public static void addDevice(String username, String passcode, String deviceId, AddDeviceListener listener) {
        HashMap<String, Object> request = SessionUtil.newUserRequest();
        request.put("username", username);
        request.put("passcode", passcode);
        request.put("deviceId", deviceId);
        // Parsing into JsonObject keeps the answer raw; a null answer reaches the listener as an
        // empty string.
        new WebServiceTask<>(MyChartManager.applicationContext, SessionUtil.getWebServer().getApiUrl("AddDevice"), request, JsonObject.class)
                .setCompleteListener(answer -> listener.onResponse(answer != null ? answer.toString() : ""))
                .setErrorListener(error -> listener.onError(new ServiceError(error)))
                .run();
    }

    public static void saveDeviceSettings(String deviceId, boolean pushEnabled, SaveSettingsListener listener) {
        HashMap<String, Object> request = SessionUtil.newUserRequest();
        request.put("deviceId", deviceId);
        request.put("pushEnabled", pushEnabled);
        new WebServiceTask<>(MyChartManager.applicationContext, SessionUtil.getWebServer().getApiUrl("SaveDeviceSettings"), request, SaveResult.class)
                .setCompleteListener(result -> {
                    // A null result or saved=false both go to onFailSave.
                    if (result != null && result.saved) {
                        listener.onSave();
                    } else {
                        listener.onFailSave();
                    }
                })
                .setErrorListener(error -> listener.OnServerError(new ServiceError(error)))
                .run();
    }
}
