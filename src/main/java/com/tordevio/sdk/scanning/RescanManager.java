/*
 * Caches the rescan requests the server holds for the signed-in user. synchronize sends an
 * authenticated GET through Volley and, on success, swaps in a new list. reset and
 * destroyEverything empty it. All reads and writes of the list share the manager's monitor,
 * including the response callback.
 */
package com.tordevio.sdk.scanning;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the signed-in driver's open rescan requests, fetched from the server.
 */
public class RescanManager {

    private static final String LOG_TAG = RescanManager.class.getName();

    protected final IConfig mConfig;
    protected final SessionManager mSessionManager;
    protected final RequestQueue mRequestQueue;

    /**
     * Only ever replaced whole, never changed in place, which is what makes handing out a view at
     * getRescanRequests workable.
     */
    protected List<RescanRequest> mRescanRequests = new ArrayList<>();

    public RescanManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        mConfig = config;
        mSessionManager = sessionManager;
        mRequestQueue = requestQueue;
    }

    /** The requests of the last synchronize, in the server's order. */
    public synchronized List<RescanRequest> getRescanRequests() {
        // The view wraps the list current at the call. A later synchronize or reset swaps the
        // field, so an earlier caller keeps seeing the old list.
        return Collections.unmodifiableList(mRescanRequests);
    }

    /** Fetches the driver's open requests in the background; does nothing when signed out. */
    public void synchronize() {
        Authentication authentication = mSessionManager.getAuthentication();
        // Without a token no request is sent, and the cached list is left as it was.
        if (authentication == null || authentication.getToken() == null) {
            return;
        }
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json");
        // The token goes into the Authorization header in the form "Token token=<token>".
        headers.put("Authorization", "Token token=" + authentication.getToken());
        mRequestQueue.add(new GsonRequest<>(mConfig.getBaseUrl() + "/rescan_requests", RescanRequest[].class,
                headers,
                requests -> {
                    // Inside the lambda this is the RescanManager, so this block takes the same
                    // lock as getRescanRequests and reset.
                    synchronized (this) {
                        mRescanRequests = new ArrayList<>(Arrays.asList(requests));
                    }
                    Log.d(LOG_TAG, "Rescan requests: " + requests.length);
                },
                error -> Log.w(LOG_TAG, "Rescan requests not fetched: " + error)));
    }

    /** Forgets the requests, for a new user. */
    public synchronized void reset() {
        mRescanRequests = new ArrayList<>();
    }

    /** Forgets everything at logout. */
    public void destroyEverything() {
        reset();
    }
}
