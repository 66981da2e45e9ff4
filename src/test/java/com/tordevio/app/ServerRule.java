/*
 * A JUnit rule that starts server.Server on a free port for each test and points the app's
 * base-URL metadata at it. It also gives AsyncTask a new single-thread executor. After the test it
 * stops the server and clears EventBus's default instance. signIn talks to the server directly,
 * and await runs the main looper while polling a condition.
 */
package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.Server;

/**
 * Starts the server replacement on a free port and points the app's settings at it, and gives the
 * test's app its own AsyncTask thread: Android's one serial AsyncTask executor outlives a test, and
 * a task that an earlier test left waiting (an upload whose answer was queued on the main looper
 * when the test ended, and dropped with it) would hold this test's tasks for up to a minute.
 */
public class ServerRule extends ExternalResource {

    public Server server;

    @Override
    protected void before() throws Throwable {
        // Must run before the app starts any AsyncTask in this test.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // Port 0 lets the server pick a free port; its data comes from the default data file.
        server = Server.start(0, new File(Server.DEFAULT_DATA));
        // Both base URLs point at the same local server.
        setMetaData(Config.META_BASE_URL, server.getBaseUrl());
        setMetaData(Config.META_DRIVE_AXLE_BASE_URL, server.getBaseUrl());
    }

    /**
     * Each test's app starts with a new default EventBus, as a new process would: the old one
     * holds the earlier tests' subscribers (their screens, never destroyed, and session
     * listeners), which would answer this test's events with their own stale work.
     */
    @Override
    protected void after() {
        server.stop();
        try {
            // Setting the private static field to null makes the next EventBus.getDefault() create
            // a new bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void setMetaData(String key, String value) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Changes the metadata Robolectric returns for the app's own package, which the app reads
        // as settings.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Signs the user in at the server, as the app's sign-in does, and returns the token. */
    public String signIn(String username, String password) throws IOException {
        // Posts to the server's login endpoint without going through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/auth/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Expects a JSON object with a string "token" and fails on any other answer.
        return JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is thirty seconds from the call.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, so answers from background work reach
            // their callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to progress between checks.
            Thread.sleep(20);
        }
    }
}
