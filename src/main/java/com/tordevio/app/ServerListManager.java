/*
 * Base class for keeping one server list in memory. A subclass gives the path; synchronize fetches
 * that path with the session token as a JSON array and swaps it in as the new list. Reads and
 * swaps share the instance lock, and the list is always replaced as a whole, never changed in
 * place.
 */
package com.tordevio.app;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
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
 * A list of the signed-in driver's records that the server answers at one path, kept in memory.
 */
public abstract class ServerListManager {

    private static final String LOG_TAG = ServerListManager.class.getName();

    protected final IConfig mConfig;
    protected final SessionManager mSessionManager;
    protected final RequestQueue mRequestQueue;
    protected final String mPath;

    /**
     * Always replaced as a whole, so a list handed out earlier by getItems keeps showing the items
     * from that time.
     */
    protected List<JsonObject> mItems = new ArrayList<>();

    protected ServerListManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue,
            String path) {
        mConfig = config;
        mSessionManager = sessionManager;
        mRequestQueue = requestQueue;
        mPath = path;
    }

    public synchronized List<JsonObject> getItems() {
        // The read-only view wraps the list current at the time of the call, so later fetches do
        // not change it.
        return Collections.unmodifiableList(mItems);
    }

    public void synchronize() {
        synchronize(null);
    }

    /**
     * Fetches the items in the background, then runs {@code ended} (when given) on the main
     * thread once they are kept; does nothing when signed out.
     */
    public void synchronize(Runnable ended) {
        Authentication authentication = mSessionManager.getAuthentication();
        if (authentication == null || authentication.getToken() == null) {
            return;
        }
        // Assumes createHeaders returns a map that can be changed, because the Authorization
        // header is added to it.
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + authentication.getToken());
        mRequestQueue.add(new GsonRequest<>(mConfig.getBaseUrl() + mPath, JsonObject[].class, headers,
                items -> {
                    synchronized (this) {
                        // If two fetches overlap, the one whose answer arrives last decides the
                        // list.
                        mItems = new ArrayList<>(Arrays.asList(items));
                    }
                    if (ended != null) {
                        ended.run();
                    }
                },
                error -> Log.w(LOG_TAG, mPath + " not fetched: " + error)));
    }

    /**
     * Empties the list, for example on sign-out, without any request. A fetch still in flight can
     * fill it again.
     */
    public synchronized void destroyEverything() {
        mItems = new ArrayList<>();
    }
}
