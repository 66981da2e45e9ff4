/*
 * Sends one POST to the POI service per corridorSearchShort call through the shared Volley queue.
 * The body is the route written by CorridorWriter with a one-mile corridor and the single
 * category. GsonRequest parses the JSON reply into PoisContainer, and the results are turned into
 * PoiAlerts of that category and handed to the callback.
 */
package com.tordevio.app.navigation;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.tordevio.app.search.CorridorWriter;
import com.tordevio.app.search.Poi;
import com.tordevio.app.search.SearchOptions;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Searches the POI service for one category within a short corridor along a route (e.g. weigh
 * stations during guidance).
 */
public class SearchManager {
    private static final String LOG_TAG = SearchManager.class.getName();
    /** Miles either side of the route. */
    private static final int SHORT_CORRIDOR_MILES = 1;

    private final IConfig mConfig;
    private final SessionManager mSessionManager;
    private final RequestQueue mRequestQueue;

    /** Receives the POIs found along the route. */
    public interface PoiCallback {
        void onPoiResults(List<PoiAlert> alerts);
    }

    /**
     * Matches the reply's shape: a "pois" array read by Gson.
     */
    private static class PoisContainer {
        List<Poi> pois;
    }

    public SearchManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        mConfig = config;
        mSessionManager = sessionManager;
        mRequestQueue = requestQueue;
    }

    public void corridorSearchShort(String category, Route route, PoiCallback callback) {
        // Without a session no request is sent and the callback is never called.
        if (mSessionManager.getAuthentication() == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }
        SearchOptions options = new SearchOptions(SHORT_CORRIDOR_MILES, new ArrayList<>(Collections.singletonList(category)));
        // Serialised once, before the request exists, and captured by getBody.
        String body = CorridorWriter.INSTANCE.toJson(Collections.singletonList(route), new ArrayList<>(), options, "");
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        headers.put("Accept", "application/json");
        GsonRequest<PoisContainer> request = new GsonRequest<PoisContainer>(Request.Method.POST,
                mConfig.getBaseUrl() + "/pois", PoisContainer.class, headers, response -> {
            List<PoiAlert> alerts = new ArrayList<>();
            // A null reply or missing pois still calls the callback, with an empty list.
            if (response != null && response.pois != null) {
                for (Poi poi : response.pois) {
                    // Every alert gets the searched category as its type.
                    alerts.add(new PoiAlert(category, poi.getName(), new GeoCoordinate(poi.getLat(), poi.getLng())));
                }
            }
            callback.onPoiResults(alerts);
        }, error -> Log.d(LOG_TAG, "Error response from POI service: ", error)) {
            @Override
            public byte[] getBody() {
                // Overriding getBody makes Volley send this JSON instead of form parameters.
                return body.getBytes();
            }
        };
        mRequestQueue.add(request);
    }
}
