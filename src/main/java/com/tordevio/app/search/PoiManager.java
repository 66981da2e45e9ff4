/*
 * Fetches points of interest from the backend and hands the result to the rest of the app on the
 * injected EventBus as a PoiListReceivedEvent. The constructor injects the four dependencies and
 * only then reads the base URL, so both request methods use the URL that was current at
 * construction. execute asks for POIs around one point through query parameters, and
 * corridorSearch POSTs a JSON body built from routes. Both need a session token, and both parse
 * the reply into PoisContainer.
 */
package com.tordevio.app.search;

import android.app.Application;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.here.android.mpa.routing.Route;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PoiManager {
    private static final String LOG_TAG = PoiManager.class.getName();

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    protected Application mApplication;

    private String baseUrl;

    /**
     * Gson fills pois from the reply's top-level "pois" array. If that key is absent the field
     * stays null, and both success callbacks handle that case.
     */
    private class PoisContainer {
        public List<Poi> pois;

        public PoisContainer() {}
    }

    public PoiManager(Application app) {
        // The application must be an InjectingApplication, or this cast throws ClassCastException.
        // Injection has to come before the next line, which reads mConfig.
        mApplication = app;
        ((InjectingApplication) mApplication).getAppComponent().inject(this);
        baseUrl = mConfig.getBaseUrl();
    }

    public void execute(double latitude, double longitude, float radius) {
        Authentication auth = mSessionManager.getAuthentication();
        if (auth == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }

        String token = auth.getToken();
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        // Headers start from the user-agent set, then add the token authorization scheme and a
        // JSON accept type. corridorSearch repeats these same three steps.
        headers.put("Authorization", "Token token=" + token);
        headers.put("Accept", "application/json");

        StringBuilder url = new StringBuilder(baseUrl + "/pois");
        // For example, latitude 52.5, longitude 13.4 and radius 500 give
        // "/pois?lat=52.5&lng=13.4&radius=500.0" after the base URL, because the float radius
        // prints with ".0".
        url.append("?lat=").append(latitude).append("&lng=").append(longitude).append("&radius=").append(radius);

        GsonRequest<PoisContainer> request = new GsonRequest<>(url.toString(), PoisContainer.class, headers,
                response -> {
                    // A null container and a missing list both become an empty list, so on success
                    // subscribers always receive a non-null list from this call.
                    if (response != null) {
                        List<Poi> pois = response.pois;
                        if (pois != null) {
                            Log.d(LOG_TAG, "Pois found: " + pois.size());
                            mEventBus.post(new PoiListReceivedEvent(pois));
                        } else {
                            mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                        }
                    } else {
                        Log.w(LOG_TAG, "Poi container is null.");
                        mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                    }
                }, error -> {
            // Failures here are only logged and no event is posted, so a subscriber waiting on
            // this call receives nothing.
            Log.d(LOG_TAG, "Error response from POI service: ", error);
            error.printStackTrace();
        });

        mRequestQueue.add(request);
    }


    public void corridorSearch(List<Route> routes, List<String> routeIds, SearchOptions searchOptions, String loadId)
    {
        long start = System.currentTimeMillis();

        String geoJson = CorridorWriter.INSTANCE.toJson(routes, routeIds, searchOptions, loadId);
        long createdJson = System.currentTimeMillis();

        Authentication auth = mSessionManager.getAuthentication();
        // As in execute, without authentication no request is sent and no event is posted.
        if (auth == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }

        String token = auth.getToken();
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + token);
        headers.put("Accept", "application/json");

        StringBuilder url = new StringBuilder(baseUrl + "/pois");

        GsonRequest<PoisContainer> request = new GsonRequest<PoisContainer>(
                Request.Method.POST,
                url.toString(),
                PoisContainer.class, headers,
                response -> {
                    List<Poi> pois = response.pois;
                    if (pois != null) {
                        Log.d(LOG_TAG, "Pois found: " + pois.size());
                        mEventBus.post(new PoiListReceivedEvent(pois));
                    } else {
                        mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                    }
                }, error -> {
            Log.d(LOG_TAG, "Error response from POI service: ", error);
            error.printStackTrace();

            // Unlike execute, a failed corridor search posts an event with a null list.
            // Subscribers therefore have to read null as failure and an empty list as no results.
            mEventBus.post(new PoiListReceivedEvent(null));
        }) {
            @Override
            public byte[] getBody() {
                // The request body is the corridor JSON, encoded with the platform default
                // charset.
                return  geoJson.getBytes();
            }
        };

        // This sets a 20000 ms timeout, zero retries and a backoff multiplier of 1. A slow
        // corridor search therefore fails once after 20 s instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f
        ));
        mRequestQueue.add(request);
    }
}
