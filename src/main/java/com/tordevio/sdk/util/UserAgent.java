/*
 * Builds a fresh header map with a User-Agent and, when present, the client key, for requests to
 * the server.
 */
package com.tordevio.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the headers every request to the server carries: the user agent with the app version,
 * and the app's client key.
 */
public class UserAgent {

    public static final String HEADER_CLIENT_KEY = "X-Client-Key";

    /**
     * Returns a new, mutable map, so callers can add their own headers.
     */
    public static Map<String, String> createHeaders(IConfig config) {
        Map<String, String> headers = new HashMap<>();
        // For example, app version 2.1 on Android 13 gives "DriverApp/2.1 (Android 13)".
        headers.put("User-Agent", "DriverApp/" + config.getAppVersion() + " (Android "
                + android.os.Build.VERSION.RELEASE + ")");
        // With no client key configured, the header is left out entirely rather than sent empty.
        if (config.getClientKey() != null) {
            headers.put(HEADER_CLIENT_KEY, config.getClientKey());
        }
        return headers;
    }
}
