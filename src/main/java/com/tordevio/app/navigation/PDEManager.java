/*
 * Fetches truck speed limits for a set of map tiles and hands them back as a map from link ID to
 * speed. retrieveData turns the tile list into a GET URL and queues a Gson-parsed request on the
 * injected Volley queue. The success listener then flattens every tile's rows into the map passed
 * to SpeedCallback. The private classes mirror the JSON body so Gson can fill them by field name.
 * The constructor must run before retrieveData, since it injects the request queue that
 * retrieveData uses.
 */
package com.tordevio.app.navigation;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.app.Application;
import com.tordevio.app.Config;
import com.tordevio.sdk.util.GsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Manager class for doing PDE requests and getting back results
 */

public class PDEManager {
    private static final String LOG_TAG = PDEManager.class.getName();

    private static final String PDE_APP_ID = "YOUR_HERE_APP_ID";
    private static final String PDE_APP_CODE = "YOUR_HERE_APP_CODE";
    private static final String PDE_TILE_PATH = "/1/tiles.json";
    private static final String PDE_TRUCK_SPEED_LAYER = "TRUCK_SPEED_LIMITS_FC1";

    /**
     * Set by the app component during construction; retrieveData queues every request here.
     */
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected EventBus mEventBus;

    private Application mApplication;

    /**
     * Injection happens here, so a manager is ready for retrieveData as soon as the constructor
     * returns.
     */
    public PDEManager(Application application) {
        mApplication = application;
        application.getAppComponent().inject(this);
    }

    /**
     * Requests the truck speed limits for the given tiles and calls back with them on success.
     * Only a limited number of tiles is requested.
     */
    public void retrieveData(List<Tile> tiles, SpeedCallback callback) {

        Gson gson = new GsonBuilder().create();
        // The tile service is reached through the configured server (this machine here).
        StringBuilder urlBuilder = new StringBuilder(new Config(mApplication).getBaseUrl() + PDE_TILE_PATH);
        urlBuilder.append("?app_id=").append(PDE_APP_ID);
        urlBuilder.append("&app_code=").append(PDE_APP_CODE);
        urlBuilder.append("&layer=").append(PDE_TRUCK_SPEED_LAYER);
        // tile level
        urlBuilder.append("&level=").append(9);

        // tilexy format: x0,y0,x1,y1
        urlBuilder.append("&tilexy=");

        // Lists longer than 15 keep their first 15 tiles.
        if (tiles.size() > 15) {
            // subList returns a view over the caller's list; assigning it to the parameter leaves
            // the caller's own variable pointing at the full list.
            tiles = tiles.subList(0, 15);
        }
        for (Tile tile : tiles) {
            urlBuilder.append(tile.x).append(",").append(tile.y).append(",");
        }
        // Drops the trailing comma left by the loop: tiles (3,4) and (5,6) give "3,4,5,6," and
        // then "3,4,5,6".
        urlBuilder.setLength(urlBuilder.length()-1);

        String url = urlBuilder.toString();
        Log.d(LOG_TAG, "PDE url: " + url);


        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");


        // Initialize a GsonRequest that will be used to fetch the PDE data
        GsonRequest<PDETilesResponse> pdeRequest = new GsonRequest<>(
                gson,
                Request.Method.GET,
                url,
                PDETilesResponse.class,
                headers, null,
                new Response.Listener<PDETilesResponse>() {
                    @Override
                    public void onResponse(PDETilesResponse response) {
                        Log.d(LOG_TAG, "Tiles response: " + response.Tiles.size());

                        Map<String, Float> speeds = new HashMap<>();
                        // Add the speed limits for each Here Maps link ID
                        for (TileResponse tile : response.Tiles) {
                            for (Row row : tile.Rows) {
                                // Rows without a from-reference limit are skipped and the
                                // to-reference limit is ignored. A link ID seen again in a later
                                // row or tile overwrites the earlier speed.
                                if (row.FROM_REF_SPEED_LIMIT != null) {
                                    speeds.put(row.LINK_ID, Float.parseFloat(row.FROM_REF_SPEED_LIMIT));
                                }
                            }
                        }
                        // A null callback is allowed; the parsed speeds are then discarded.
                        if (callback != null) {
                            callback.onSpeedResults(speeds);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: the callback is not invoked, so a caller waiting for
                // speeds hears nothing.
                Log.d(LOG_TAG, "Tiles error: " + error + ", " + error.getStackTrace().toString());
            }

        });
        // Sets a 15 second timeout, one retry and a backoff multiplier of 1.0. The retry's timeout
        // therefore grows by 15000 × 1.0 to 30 seconds, for at most two attempts.
        pdeRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));

        // Set the request to be executed
        mRequestQueue.add(pdeRequest);
    }

    /**
     * Receives the speeds keyed by link ID, one entry per distinct link that had a from-reference
     * limit.
     */
    public interface SpeedCallback {
        void onSpeedResults(Map<String, Float> speeds);
    }

    /**
     * Field names match the JSON keys exactly, because the plain GsonBuilder maps keys to fields
     * by name.
     */
    private static class PDETilesResponse {
        List<TileResponse> Tiles;
    }

    private static class TileResponse {
        Meta Meta;
        List<Row> Rows;
    }

    /**
     * Has no fields, so whatever the tile metadata holds is dropped during parsing.
     */
    private static class Meta {

    }

    /**
     * All values arrive as strings. Only LINK_ID and FROM_REF_SPEED_LIMIT are read, and the speed
     * is parsed to a float in onResponse.
     */
    private static class Row {
        public String SEQ_NUM;
        public String LINK_ID;
        public String FROM_REF_SPEED_LIMIT;
        public String TO_REF_SPEED_LIMIT;
        public String VEHICLE_TYPES;
    }
}
