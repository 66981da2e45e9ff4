/*
 * Sends the core's POST requests. postAsync queues each one on a single background thread, which
 * runs post() and hands the resulting Response to the callback, so requests run one at a time in
 * submission order. post() never throws: a transport failure becomes status 0 with the exception
 * message as body.
 */
package com.pridatra;

import android.util.Base64;

import com.pridatra.internal.Log;
import com.pridatra.model.Response;
import com.pridatra.providers.NetworkProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default network provider: POSTs the JSON body to the URL with HTTP basic authorization
 * (credential id and token), on a background thread. A failed connection answers status 0.
 */
public class AndroidNetworkProvider implements NetworkProvider {
    private static final String LOG_TAG = "AndroidNetwork";
    private static final int TIMEOUT_MS = 30000;

    /**
     * One thread means a slow request delays every request queued after it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void postAsync(final String url, final String body, final String credentialId, final String token,
                          final AbstractDriveManager.AddReplResponse callback) {
        mExecutor.execute(() -> callback.addReplResponse(post(url, body, credentialId, token)));
    }

    private Response post(String url, String body, String credentialId, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The header is Base64 of "id:token" in UTF-8; NO_WRAP keeps the value on one line,
            // since the default flags append a newline that would corrupt the header.
            String auth = credentialId + ":" + token;
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Status 400 and above reads the error stream, which can be null when there is no
            // body; that case yields an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, in == null ? "" : read(in));
        } catch (IOException e) {
            Log.warn(LOG_TAG, "POST " + url + " failed: " + e);
            // String.valueOf turns a null exception message into the text "null".
            return new Response(0, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                // Runs for success and failure alike, releasing the connection after the body has
                // been read.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // The try-with-resources closes the stream handed in, whichever of the two streams it is.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once all bytes are gathered, so a multibyte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
