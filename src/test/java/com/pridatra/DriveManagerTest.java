/*
 * Robolectric tests of DriveManager against a local HTTP server that records each request and
 * answers with a fixed status and body. One test checks that start posts an "ident" request with
 * Basic credentials and that a readiness property change follows. The other checks that a 401
 * answer reaches the exception receiver as "identFail". Each test makes its own server and
 * manager, and tearDown closes both.
 */
package com.pridatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.pridatra.entities.CredentialEntity;
import com.pridatra.entities.EntityInfo;
import com.pridatra.entities.VehicleEntity;
import com.pridatra.providers.ExceptionReceiver;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The drive service's start: engine login posted by the default network provider, then the
 * server's answer as a property change, or as an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveManagerTest {
    private HttpServer mServer;
    private DriveManager mDriveManager;
    /**
     * Each entry holds three strings: method and path, the Authorization header, and the request
     * body. The capacity of ten is enough for the few requests a test makes.
     */
    private final BlockingQueue<String[]> mRequests = new ArrayBlockingQueue<>(10);

    /** Starts a server on this machine that answers every POST with the status and body. */
    private String serve(int status, String answer) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, so tests never clash
        // over a fixed port.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // The request is recorded before the answer is sent, so the test thread can read it
            // from mRequests as soon as the engine has posted.
            mRequests.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads the whole answer.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        // The port that was actually bound is read back after start, and the path matches what the
        // first test expects to see.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/pridatra/replicate";
    }

    /**
     * Credential id "cred-7" with token "secret" and vehicle "truck-12"; the assertions below
     * depend on these exact values.
     */
    private static EntityInfo entityInfo() throws Exception {
        CredentialEntity credential = new CredentialEntity();
        credential.setId("cred-7");
        credential.setToken("secret");
        VehicleEntity vehicle = new VehicleEntity();
        vehicle.setId("truck-12");
        EntityInfo entityInfo = new EntityInfo();
        entityInfo.setCredential(credential);
        entityInfo.setVehicle(vehicle);
        return entityInfo;
    }

    @After
    public void tearDown() {
        if (mDriveManager != null) {
            // Closing the manager stops its background work, so it does not keep calling a server
            // that is about to stop.
            mDriveManager.close();
        }
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void loginIsReplicatedToServerAndReadinessReachesObserver() throws Exception {
        // The 200 answer carries an "attributes" object.
        String url = serve(200, "{\"attributes\":{\"evtloop.workerThread.sleepTime\":\"50\"}}");
        mDriveManager = new DriveManager(url, RuntimeEnvironment.getApplication());
        mDriveManager.start(entityInfo());
        BlockingQueue<String> ready = new ArrayBlockingQueue<>(10);
        // The observer is attached after start; the loop below waits up to ten seconds per change,
        // so this order works as long as the readiness change arrives after the observer is set.
        mDriveManager.setPropertyChangedObserver((name, argName, value) -> ready.add(name + "=" + value));

        // poll returns null after ten seconds, and the indexing below then fails the test.
        String[] request = mRequests.poll(10, TimeUnit.SECONDS);
        assertEquals("POST /pridatra/replicate", request[0]);
        // The header must be "Basic " followed by Base64 of "cred-7:secret", with no line breaks.
        assertEquals("Basic " + Base64.encodeToString("cred-7:secret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                request[1]);
        JSONObject ident = new JSONObject(request[2]);
        assertEquals("ident", ident.getString("type"));
        assertEquals("truck-12", ident.getJSONObject("entityInfo").getJSONObject("vehicle").getString("id"));

        String change;
        // Other property changes can arrive first, so they are skipped until "bypassReady=true"
        // comes or ten seconds pass with nothing.
        do {
            change = ready.poll(10, TimeUnit.SECONDS);
        } while (change != null && !change.equals("bypassReady=true"));
        assertEquals("bypassReady=true", change);
        assertTrue(mDriveManager.isReady());
    }

    @Test
    public void rejectedLoginReachesExceptionReceiver() throws Exception {
        // A 401 with an error body stands for a rejected credential.
        String url = serve(401, "{\"error\":\"unknown credential\"}");
        mDriveManager = new DriveManager(url, RuntimeEnvironment.getApplication());
        BlockingQueue<DriveException> exceptions = new ArrayBlockingQueue<>(10);
        mDriveManager.setExceptionReceiver(new ExceptionReceiver() {
            @Override
            public void receiveException(DriveException e) {
                exceptions.add(e);
            }
        });
        mDriveManager.start(entityInfo());

        // An earlier test's engine may still report its own failures first.
        DriveException exception;
        do {
            exception = exceptions.poll(10, TimeUnit.SECONDS);
        } while (exception != null && !exception.getExceptionType().equals("identFail"));
        assertEquals("identFail", exception.getExceptionType());
        // The message must carry the HTTP status.
        assertTrue(exception.getMessage().contains("401"));
        // After a rejected login the "ready" property reads as the string "false".
        assertEquals("false", mDriveManager.getProperty("ready"));
    }
}
