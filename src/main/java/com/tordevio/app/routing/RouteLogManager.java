/*
 * Builds a route analysis log from a RouteEvaluator as JSON, gzips it and PUTs it to the server's
 * routes/batch/<tripPlanUuid> endpoint from a background task, blocking on a Volley future for the
 * reply. When an upload gets no network response, gets a status outside 400–499, or times out, the
 * bytes are written to a cache subfolder under a name made from the trip plan uuid and the current
 * time. checkForAndResendFiles later reads each such file back and sends it through the same
 * sendToServer path with the file attached, so a success or a 4xx reply deletes it. Each attempt
 * that gets past the auth and uuid checks posts a RoutePolicyEvent with the status and any parsed
 * trip policy results on the default EventBus. The injected fields are filled in the constructor,
 * so they are set before any other method runs.
 */
package com.tordevio.app.routing;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.tordevio.app.loads.event.RoutePolicyEvent;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.GzipUtil;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLogManager {
    /**
     * Pattern used to format each leg's generatedAt and requestedAt timestamps.
     */
    public static final String RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    /**
     * Subfolder of the app cache dir that holds logs waiting to be resent; getFilePath and
     * checkForAndResendFiles must agree on it.
     */
    private final static String FOLDER = "route_analysis";

    private static final String LOG_TAG = RouteLogManager.class.getName();

    @Inject
    protected IConfig mConfig;
    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected SessionManager mSessionManager;
    protected Application mApplication;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    /**
     * The cast throws ClassCastException unless the Application is an InjectingApplication;
     * injection here fills mConfig, mConversationManager, mRequestQueue and mSessionManager.
     */
    public RouteLogManager(Application application) {
        mApplication = application;
        ((InjectingApplication) mApplication).getAppComponent().inject(this);
    }

    /**
     * The top-level fields are built on the calling thread, but leg serialization and the upload
     * run in an AsyncTask, so this returns once the task is queued and the evaluator's results map
     * is read again from the background thread.
     */
    public void sendLogSync(RouteEvaluator evaluator) {
        Log.d(LOG_TAG, "sendLogSync");
        // One formatter shared by every leg of this call and captured by the background task.
        final SimpleDateFormat rfc3339 = new SimpleDateFormat(RFC3339_PATTERN);

        // This is the first result that has a load, in the map's iteration order. With none, the
        // log goes without the load's fields.
        Load load = findLoad(evaluator);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeBundle", true);
            jsonObject.put("turnByTurnRoute",  evaluator.isNavigation());
            // org.json drops a key whose value is null, so with no load (or a null tripPlanUuid on
            // the next line) the key is left out of the log rather than sent as null.
            jsonObject.put("routeBatchUuid", load != null ? load.getRouteBatchUuid() : null);
            jsonObject.put("tripPlanUuid", evaluator.getTripPlanUuid());
            jsonObject.put("startingStopNumber",  evaluator.getStartStopNumber());

            // The loadChanges key is added only for a non-null list; an empty list still yields an
            // empty array.
            List<String> loadChangesApplied = load != null ? load.getLoadChangesApplied() : null;
            if ( loadChangesApplied != null){
                Log.d(LOG_TAG, "Found applied load changes.");
                JSONArray loadChanges = new JSONArray();
                for (String loadChange: loadChangesApplied){
                    loadChanges.put(loadChange);
                }
                jsonObject.put("loadChanges", loadChanges);
            } else {
                Log.d(LOG_TAG, "No applied load changes");
            }

            JSONObject supportInternal = new JSONObject();
            supportInternal.put("supports_internal_stop_number", true);
            jsonObject.put("workflowOptions", supportInternal);
            jsonObject.put("routeRequestType", evaluator.getRequestType().getType());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to json: " + e.getMessage(), e);
        }

        final AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                JSONArray routeLegsJson = new JSONArray();
                // One leg per entry of the results map, in its key iteration order.
                for (Integer routeId : evaluator.getAnalysisResults().keySet()) {
                    RouteAnalysisResult routeAnalysisResult =
                            evaluator.getAnalysisResults().get(routeId);
                    routeLegsJson.put(serializeRouteLeg(routeAnalysisResult, rfc3339));
                }
                try {
                    jsonObject.put("routeLegs", routeLegsJson);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error adding route leg: " + e.getMessage());
                }

                // sendToServer blocks this background thread for up to 60 seconds while waiting
                // for the reply.
                final byte[] body = GzipUtil.zip(jsonObject.toString());
                // A null file marks this as a fresh log, so retryable failures are written to the
                // cache folder instead of deleting anything.
                sendToServer(body, evaluator.getTripPlanUuid(), mApplication.getCacheDir(), null);

                //clear serialized routes from memory
                for (Integer routeId : evaluator.getAnalysisResults().keySet()) {
                    RouteAnalysisResult routeAnalysisResult =
                            evaluator.getAnalysisResults().get(routeId);
                    routeAnalysisResult.serializedRoute = null;
                }

                return null;
            }
        };
        async.execute();
    }


    /**
     * Puts the leg's metadata first; "route" is attached only when serializedRoute parses as JSON
     * containing a routeRequest object, with the Gson-serialized router inserted as
     * routeRequest.router. A parse failure leaves the leg with its metadata but no route.
     */
    private JSONObject serializeRouteLeg(RouteAnalysisResult result, SimpleDateFormat rfc3339) {
        final JSONObject obj = new JSONObject();
        Log.d(LOG_TAG, "Sending route leg: " + result.routeId);

        try {
            obj.put("id", result.routeId);
            obj.put("generatedAt", rfc3339.format(result.generatedAt));
            obj.put("requestedAt", rfc3339.format(result.requestedAt));
            obj.put("loadId", result.load != null ? result.load.getId() : null);
            obj.put("stopNumber", result.stopNumber);
            obj.put("isReroute", result.isReroute);
            obj.put("parentRouteId", result.parentRouteId);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to json: " + e.getMessage(), e);
        }

        String routeId = result.routeId;
        if (result.serializedRoute != null) {
            try {
                final Gson gson = LoadManager.createGson();
                JSONObject jsonRoute = new JSONObject(result.serializedRoute);
                JSONObject requestJson = jsonRoute.getJSONObject("routeRequest");
                final String serializedRouter = gson.toJson(result.router);
                requestJson.put("router", new JSONObject(serializedRouter));
                obj.put("route", jsonRoute);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error adding route: " + ex.getMessage());
            }
        }
        return obj;
    }

    /**
     * A null file means a fresh log from sendLogSync; a non-null file means a resend of that
     * cached file, which is deleted on success or on a 4xx reply.
     */
    private void sendToServer(final byte[] data, final String tripPlanUuid, File cacheDir, final File file) {
        // Returns before any event is posted, and a resend file is kept, so it is tried again on
        // the next checkForAndResendFiles pass.
        if(mSessionManager.getAuthentication() == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }

        // Without a uuid no URL can be built: a cached file is deleted and a fresh log is dropped,
        // with no event posted.
        if(tripPlanUuid == null) {
            if(file != null) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to delete file: ", e);
                }
            }
            return;
        }

        String urlString = mConfig.getBaseUrl() + "/routes/batch/" + tripPlanUuid;
        Log.d(LOG_TAG, "Putting to url: " + urlString);

        final String token = mSessionManager.getAuthentication().getToken();

        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + token);
        // The body passed in is already gzipped by the caller, which this header declares.
        headers.put("Content-Encoding", "gzip");
        headers.put("Content-Type", "application/json");

        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so future.get returns the body or
        // throws an ExecutionException wrapping the VolleyError.
        final StringRequest stringRequest = new StringRequest(Request.Method.PUT, urlString, future, future) {
            @Override
            public byte[] getBody() { return data; }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> existingHeaders = super.getHeaders();
                // Volley's default getHeaders returns an immutable empty map, so it is replaced
                // with a HashMap before putAll.
                if (existingHeaders == null || existingHeaders.equals(Collections.emptyMap())) {
                    existingHeaders = new HashMap<String, String>();
                }
                existingHeaders.putAll(headers);
                return existingHeaders;
            }
        };

        // 60 second timeout, zero retries and a backoff multiplier of 1.0, so exactly one attempt
        // is made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        mRequestQueue.add(stringRequest);

        String response;
        List<TripPolicyResult> results = null;
        RoutePolicyEvent.Status status;
        try {
            // A blocking wait; both callers run this on AsyncTask threads, never on the main
            // thread.
            response = future.get(60, TimeUnit.SECONDS);
            Log.d(LOG_TAG, "Response: " + response);
            results = parseResponse(response);
            Log.d(LOG_TAG, "Successfully sent route batch for: " + tripPlanUuid);

            if (file != null) {
                Log.d(LOG_TAG, "Deleting file: " + file.getAbsolutePath());
                file.delete();
            }
            status = RoutePolicyEvent.Status.SUCCESS;

        } catch (InterruptedException e) {
            Log.i(LOG_TAG, "Error interrupted");
            status = RoutePolicyEvent.Status.NETWORK_FAILURE;

        } catch (ExecutionException e) {
            Log.d(LOG_TAG, "Error executing: " + e.getMessage());

            // No network response: a fresh log is written for retry. A 4xx status: a resend file
            // is deleted and a fresh log dropped. Any other status: a fresh log is written. For
            // example a 503 on a fresh log writes a cache file, while a 422 on a resend deletes
            // it.
            if (e.getCause() instanceof VolleyError) {
                VolleyError error = (VolleyError)e.getCause();

                if (error == null || error.networkResponse == null) {
                    // a log read back from a file is already stored
                    if (file == null) {
                        // no network response. Probably means we are not connected.
                        // Write to file to try again later.
                        writeToFile(data, tripPlanUuid, cacheDir);
                    }
                } else if (error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                    // for client side errors don't continue to resend
                    Log.w(LOG_TAG, "Bad response from server");
                    if (file != null) {
                        file.delete();
                    }
                } else {
                    if (file == null) {
                        writeToFile(data, tripPlanUuid, cacheDir);
                    }
                }
            } else {
                Log.d(LOG_TAG, "Failed sending route log: "+ e.getCause(), e);
            }
            // Every execution failure reports SERVER_FAILURE, including those with no network
            // response.
            status = RoutePolicyEvent.Status.SERVER_FAILURE;
        } catch (TimeoutException e) {
            // A fresh log is written for retry; a resend file is kept as is for the next pass.
            Log.w(LOG_TAG, "TimeoutException: " + e.getMessage());
            if (file == null) {
                // Write to file to try again later.
                writeToFile(data, tripPlanUuid, cacheDir);
            }
            status = RoutePolicyEvent.Status.NETWORK_FAILURE;
        }
        // Posted on success too, where results may be null if the reply parsed to nothing.
        EventBus.getDefault().post(new RoutePolicyEvent(status, results));
    }

    /**
     * The data is lost if the write fails, since the exception is only printed.
     */
    private void writeToFile(byte[] data, String tripPlanUuid, File cacheDir) {
        String tempFile = getFilePath(tripPlanUuid, cacheDir);
        Log.d(LOG_TAG, "Writing file to: "+ tempFile);
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from the file length and returns null if opening or reading fails.
     */
    private byte[] readFromFile(File f) {
        byte[] bytes = null;
        try (FileInputStream fl = new FileInputStream(f)) {
            int size = (int) f.length();
            bytes = new byte[size];
            fl.read(bytes, 0, size);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading file: " + e.getMessage(), e);
        }
        return bytes;
    }

    /**
     * Gson returns null for an empty reply body, which yields a null result list.
     */
    private List<TripPolicyResult> parseResponse(String response) {
        final Gson gson = LoadManager.createGson();
        ResultsContainer container = gson.fromJson(response, ResultsContainer.class);
        if (container != null) {
            return container.tripPolicyResults;
        } else {
            return null;
        }
    }

    /**
     * Gson target for the reply; only tripPlanUuid results are read from it.
     */
    private class ResultsContainer {
        public ResultsContainer() {
        }

        public List<TripPolicyResult> tripPolicyResults;
    }

    /**
     * Builds "<uuid>:<millis>.json.gz", for example "abc:12345.json.gz"; the time suffix keeps
     * several logs for one trip plan apart. Returns null when the folder cannot be created.
     */
    private String getFilePath(String tripPlanUuid, File cacheDir) {
        File dir = new File(cacheDir, FOLDER);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(LOG_TAG, "failed to create directory");
                return null;
            }
        }

        long timeMs = System.currentTimeMillis();
        return new File(dir.getPath() + File.separator + tripPlanUuid + ":" +
                timeMs + ".json.gz").getAbsolutePath();
    }

    /**
     * Each cached file is sent in turn on one background thread, so each send waits for the
     * previous reply or timeout.
     */
    public void checkForAndResendFiles() {
        final File cacheDir = mApplication.getCacheDir();
        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(LOG_TAG, "Checking for route logs...");
                try {
                    File dir = new File(cacheDir, FOLDER);
                    File[] files = dir.listFiles();
                    // listFiles returns null when the folder does not exist yet.
                    if (files == null || files.length == 0) {
                        Log.v(LOG_TAG, "No route files to resend..");
                        return null;
                    }

                    Log.i(LOG_TAG, "Route logs to resend: " + files.length);

                    for (File file : files) {
                        String fileName = file.getName();
                        // Example: "abc:12345.json.gz" becomes "abc:12345", and the text before
                        // the first colon, "abc", is the trip plan uuid.
                        String tripPlanUuidAndTimestamp = fileName.replace(".json.gz", "");
                        String[] parts = tripPlanUuidAndTimestamp.split(":");
                        String tripPlanUuid = parts[0];
                        byte[] zipped = readFromFile(file);
                        sendToServer(zipped, tripPlanUuid, cacheDir, file);
                    }

                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Error getting file listing: " + ex.getMessage(), ex);
                }
                return null;
            }
        };

        asyncTask.execute();
    }

    /**
     * Logs in chunks of at most 4000 characters by recursing on the rest; 9000 characters give
     * chunks of 4000, 4000 and 1000. Null content throws.
     */
    public static void largeLog(String content) {
        if (content.length() > 4000) {
            Log.d(LOG_TAG, content.substring(0, 4000));
            largeLog(content.substring(4000));
        } else {
            Log.d(LOG_TAG, content);
        }
    }

    /**
     * Returns the first non-null load in the results map's value order, or null when no result has
     * one.
     */
    private Load findLoad(RouteEvaluator evaluator){
        for (RouteAnalysisResult result : evaluator.getAnalysisResults().values()) {
            if (result.load != null){
                return result.load;
            }
        }
        return null;
    }
}
