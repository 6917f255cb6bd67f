/*
 * Runs WebServiceTask against a local JDK HttpServer and checks three things. A POSTed JSON body
 * comes back parsed into the response class, 429 and 500 answers and a stopped server map to
 * distinct error types, and either listener runs on the main looper's thread. call() resets the
 * shared answer fields, runs the task and pumps the main looper until a listener has answered.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException.ErrorType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {
    /**
     * Both request and response type; its single field is what the /hello handler rewrites.
     */
    static class Greeting {
        String name;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private Object answer;
    private Thread answerThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/hello", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only a POST whose Content-Type is exactly application/json gets its body echoed with
            // Ann replaced by Hello Ann. Any other request gets an empty JSON object.
            boolean json = "POST".equals(exchange.getRequestMethod())
                    && "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] out = (json ? body.replace("Ann", "Hello Ann") : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // A length of -1 sends the status with no response body.
        server.createContext("/busy", exchange -> { exchange.sendResponseHeaders(429, -1); exchange.close(); });
        server.createContext("/broken", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object call(String path, Object request) throws InterruptedException {
        // Reset so a previous call's answer cannot end the wait loop early.
        answer = null;
        new WebServiceTask<>(context, base + path, request, Greeting.class)
                .setCompleteListener(result -> { answer = result; answerThread = Thread.currentThread(); })
                .setErrorListener(error -> { answer = error.getErrorType(); answerThread = Thread.currentThread(); })
                .run();
        // Idles the main looper every 10 ms until a listener sets answer or 10 seconds pass;
        // listeners that run on the main thread cannot fire without this.
        for (long end = System.currentTimeMillis() + 10_000; answer == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer);
        assertSame(Looper.getMainLooper().getThread(), answerThread);
        return answer;
    }

    @Test
    public void postsJsonAndAnswersOnTheMainThread() throws Exception {
        Greeting request = new Greeting();
        request.name = "Ann";
        assertEquals("Hello Ann", ((Greeting) call("hello", request)).name);
    }

    @Test
    public void failuresMapToTheirErrorTypes() throws Exception {
        assertEquals(ErrorType.TooManyRequestsError, call("busy", null));
        assertEquals(ErrorType.HttpError, call("broken", null));
        // With the server stopped the connection fails, and the task reports that as
        // NoNetworkConnectionError rather than an HTTP error.
        server.stop(0);
        assertEquals(ErrorType.NoNetworkConnectionError, call("hello", null));
    }
}
