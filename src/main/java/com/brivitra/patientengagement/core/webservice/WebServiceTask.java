/*
 * Callers build a task, attach listeners with the chained setters, then call run(). run() hands
 * call() to a shared pool of background threads. call() checks connectivity, sends the request,
 * turns the status code or I/O and parse errors into a WebServiceFailedException with a matching
 * ErrorType, and otherwise parses the body with the shared Gson. The outcome is wrapped in a
 * Runnable and posted to the main looper. The listener fields are read only when that Runnable
 * runs, so set them before run().
 */
package com.brivitra.patientengagement.core.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One JSON call over HTTP: POSTs the request as JSON (GET when there is none), parses the answer
 * into the response class. The call runs on a background thread; exactly one listener is then
 * called on the main thread.
 */
public class WebServiceTask<T> {
    /**
     * One Gson shared by every task, both to write request bodies and to parse answers.
     */
    private static final Gson GSON = new Gson();
    /**
     * A cached pool starts threads as needed and reuses idle ones; daemon threads do not keep the
     * process alive for a pending call.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "WebServiceTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String url;
    private final Object request;
    private final Class<T> responseClass;
    /**
     * Both listeners are optional; when one is null, that outcome is silently dropped.
     */
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;

    /**
     * @param responseClass null when the answer carries nothing: the listener then gets null
     */
    public WebServiceTask(Context context, String url, @Nullable Object request, @Nullable Class<T> responseClass) {
        this.context = context;
        this.url = url;
        this.request = request;
        this.responseClass = responseClass;
    }

    /**
     * Returns this so calls chain, for example new
     * WebServiceTask<>(...).setCompleteListener(a).setErrorListener(b).run().
     */
    public WebServiceTask<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        completeListener = listener;
        return this;
    }

    public WebServiceTask<T> setErrorListener(OnWebServiceErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public void run() {
        EXECUTOR.execute(() -> {
            // The answer is built on the pool thread but runs later on the main thread, so
            // listeners may touch views, as PasswordChangeActivity does.
            Runnable answer;
            // call() maps network, HTTP, I/O and JSON-parse failures to WebServiceFailedException,
            // so this catch selects the error path.
            try {
                T result = call();
                answer = () -> {
                    if (completeListener != null) {
                        completeListener.onWebServiceComplete(result);
                    }
                };
            } catch (WebServiceFailedException e) {
                answer = () -> {
                    if (errorListener != null) {
                        errorListener.onWebServiceError(e);
                    }
                };
            }
            new Handler(Looper.getMainLooper()).post(answer);
        });
    }

    private T call() throws WebServiceFailedException {
        // Checked before any connection is opened; with no active network this fails at once as
        // NoNetworkConnectionError.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new WebServiceFailedException(WebServiceFailedException.ErrorType.NoNetworkConnectionError, "No network", null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Whether there is a request picks the method: non-null sends a POST with a JSON body,
            // and null leaves HttpURLConnection's default GET.
            if (request != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Closing the stream finishes the body before getResponseCode() reads the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // 429 is tested before the general range so it gets its own type: 429 gives
            // TooManyRequestsError, 404 or 500 gives HttpError, and 204 passes on.
            if (status == 429) {
                throw new WebServiceFailedException(WebServiceFailedException.ErrorType.TooManyRequestsError, "HTTP 429 from " + url, null);
            }
            if (status < 200 || status > 299) {
                throw new WebServiceFailedException(WebServiceFailedException.ErrorType.HttpError, "HTTP " + status + " from " + url, null);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // With a null responseClass the body is read but not parsed, and the listener gets
            // null.
            return responseClass == null ? null : GSON.fromJson(body, responseClass);
        } catch (ConnectException | UnknownHostException e) {
            throw new WebServiceFailedException(WebServiceFailedException.ErrorType.NoNetworkConnectionError, e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new WebServiceFailedException(WebServiceFailedException.ErrorType.InvalidResponseError, e.getMessage(), e);
        } catch (IOException e) {
            throw new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError, e.getMessage(), e);
        }
    }
}
