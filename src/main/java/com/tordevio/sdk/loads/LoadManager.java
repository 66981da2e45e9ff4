/*
 * A synchronize sends an authenticated GET through Volley; storeServerLoads merges each received
 * load with its cached copy and rewrites all rows in one transaction; downloadScripts fetches the
 * named scripts in parallel; finishSynchronize then clears the busy flag and posts the follow-up
 * events. The cached list mLoads is filled lazily from the database, and it is only read or
 * replaced in synchronized methods, while mSynchronizing is kept outside that lock. The
 * constructor must inject the fields before any other call.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tordevio.app.AppComponent;
import com.tordevio.app.loads.event.ApplyLoadChangesEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LoadDao;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.ProcessLoadUpdatesEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;

/**
 * Keeps the signed-in driver's loads: synchronizes them from baseUrl + "/loads" into the loads
 * database (each load stored as the JSON of the driver's copy and of the server's copy), caches
 * them in memory, stores the driver's changes, and downloads the scripts the loads name. Posts
 * ApplyLoadChangesEvent (the loads are then rebuilt with the driver's load changes, and
 * SynchronizeEndedEvent follows) or SynchronizeFailedEvent, LoadDeletedEvent for each load the
 * server no longer sends, and ProcessLoadUpdatesEvent when loads have location updates to send.
 */
public class LoadManager {

    private final static String LOG_TAG = LoadManager.class.getName();
    /**
     * The loads database's file name.
     */
    public final static String DATABASE_NAME = "com.tordevio.sdk.loads";

    /**
     * Set by the inject call in the constructor, so null until it has run.
     */
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected DaoSession mSession;

    protected Application mApplication;
    /**
     * The stored loads in the server's order; null until read from the database.
     */
    protected List<Load> mLoads;
    /**
     * True from just before the loads request is queued until the error callback or
     * finishSynchronize runs, so it spans the script downloads too.
     */
    protected boolean mSynchronizing = false;

    public LoadManager(final Application application) {
        mApplication = application;

        InjectingApplication app = (InjectingApplication) application;
        app.getAppComponent().inject(this);
    }

    /**
     * The Gson that reads and writes loads: snake_case names, ISO 8601 dates.
     */
    public static Gson createGson() {
        // Static so Stop parcels itself with the same settings; this naming policy maps the field
        // internalStopNumber to internal_stop_number.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    /**
     * Reads the stored loads into the cache unless it holds them already.
     */
    public synchronized void populateLoadCacheIfNull() {
        if (mLoads == null) {
            Gson gson = createGson();
            List<Load> loads = new ArrayList<>();
            // Rows are inserted in server order with null ids that the database fills as they are
            // written, so ordering by Id gives back that order, with loads added later by
            // updateLoad last.
            for (com.tordevio.sdk.loads.dao.Load row
                    : mSession.getLoadDao().queryBuilder().orderAsc(LoadDao.Properties.Id).list()) {
                loads.add(row.getLoad(gson));
            }
            mLoads = loads;
            Log.d(LOG_TAG, "Loads read: " + loads.size());
        }
    }

    /**
     * The new list holds the cached Load objects themselves: removing from it leaves the cache
     * alone, but changing a Load changes the cached object, though not its row until updateLoad.
     */
    public synchronized List<Load> getLoads() {
        populateLoadCacheIfNull();
        return new ArrayList<>(mLoads);
    }

    /**
     * The loads whose location tracking is on and started by the driver.
     */
    public synchronized List<Load> getLoadsWithUpdates() {
        List<Load> loads = new ArrayList<>();
        for (Load load : getLoads()) {
            if (load.isLocationUpdatesEnabled() && load.isLocationUpdatesActive()) {
                loads.add(load);
            }
        }
        return loads;
    }

    /**
     * The stored load with this load number, or null.
     */
    public synchronized Load getLoad(String loadNumber) {
        populateLoadCacheIfNull();
        return findLoad(mLoads, loadNumber);
    }

    /**
     * Stores the driver's copy of the load and puts it in the cache in place of the old one.
     */
    public synchronized void updateLoad(Load load) {
        // The id is the load number that both the LoadNumber column and the cache are keyed by.
        if (load == null || load.getId() == null) {
            Log.w(LOG_TAG, "Not storing a load without id");
            return;
        }
        populateLoadCacheIfNull();
        LoadDao dao = mSession.getLoadDao();
        // Reusing the row keeps its Id, and so its place in the order, and keeps the server JSON
        // stored beside it; an unknown load gets a new row with no server JSON.
        com.tordevio.sdk.loads.dao.Load row =
                dao.queryBuilder().where(LoadDao.Properties.LoadNumber.eq(load.getId())).unique();
        if (row == null) {
            row = new com.tordevio.sdk.loads.dao.Load(null, load.getId(), null, null);
        }
        row.setJson(createGson().toJson(load));
        dao.insertOrReplace(row);

        // The old object is replaced at its index so the cache order matches the rows; a new load
        // is appended, as its new row comes last by Id.
        Load cached = findLoad(mLoads, load.getId());
        if (cached == null) {
            mLoads.add(load);
        } else {
            mLoads.set(mLoads.indexOf(cached), load);
        }
    }

    /**
     * Copies what the device keeps for a load (action progress, pending workflows, location
     * tracking) from one copy of it to another, stop by stop for the stops both have.
     */
    public void transferStopState(Load to, Load from) {
        // Load-level state is copied as it is, so a null in from clears the value in to.
        to.setActionTriggered(from.getActionTriggered());
        to.setHasPendingWorkflows(from.hasPendingWorkflows());
        to.setLocationUpdatesActive(from.isLocationUpdatesActive());
        to.setLocationUpdatedAt(from.getLocationUpdatedAt());
        // Stops are matched by internalStopNumber: if to has stops 1, 2 and 3 and from has 1 and
        // 2, stops 1 and 2 take from's actionTriggered and stop 3 keeps its own.
        if (to.getStops() != null) {
            for (Stop stop : to.getStops()) {
                Stop old = stop.getInternalStopNumber() == null ? null : from.getStop(stop.getInternalStopNumber());
                if (old != null) {
                    stop.setActionTriggered(old.getActionTriggered());
                }
            }
        }
    }

    /**
     * The script downloaded from this URL at the last synchronize, or null.
     */
    public String getJavascript(String url) {
        // The file name depends only on the URL, so this is null before the first download of that
        // URL and after destroyEverything.
        if (url == null) {
            return null;
        }
        File file = getScriptFile(url);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error reading script of " + url, e);
            return null;
        }
    }

    public void synchronize() {
        synchronize(false);
    }

    /**
     * Fetches the driver's loads and stores them. Unless forced, it is skipped while another runs.
     * A load with pending workflows keeps the
     * driver's copy until they are sent; other loads take the server's copy with the device's
     * state.
     */
    public void synchronize(boolean force) {
        if (!force && mSynchronizing) {
            Log.d(LOG_TAG, "Skipping synchronize");
            return;
        }
        // Checked before the busy flag is set, so this failure never blocks later calls.
        final Authentication authentication = mSessionManager.getAuthentication();
        if (authentication == null || authentication.getToken() == null) {
            Log.d(LOG_TAG, "No token, cannot synchronize");
            mEventBus.post(new SynchronizeFailedEvent());
            return;
        }
        // Set before the request is queued, so unforced calls made before this run ends are
        // skipped.
        mSynchronizing = true;

        String url = mConfig.getBaseUrl() + "/loads";
        Log.d(LOG_TAG, "Synchronizing loads from " + url);
        GsonRequest<JsonArray> request = new GsonRequest<JsonArray>(url,
                JsonArray.class,
                createHeaders(authentication.getToken()),
                response -> {
                    // finishSynchronize waits until every script request has ended, so its
                    // listeners find the new rows and every script that could be fetched.
                    List<Load> loads = storeServerLoads(response);
                    downloadScripts(loads, authentication.getToken(), () -> finishSynchronize(loads));
                },
                exception -> {
                    Log.d(LOG_TAG, "Error synchronizing loads: ", exception);
                    // Cleared so a later call can run; stored loads and scripts stay as they were.
                    mSynchronizing = false;
                    mEventBus.post(new SynchronizeFailedEvent());
                });
        mRequestQueue.add(request);
    }

    /**
     * Rebuilds each stored load that has saved load changes from the server's copy, its pending
     * workflow actions and those changes, then tells listeners the loads are current.
     */
    public void applyLoadChanges() {
        // Not synchronized as a whole: getLoads and updateLoad each take the lock, and the loop
        // walks a copy, so it does not see its own updates.
        AppComponent component = ((InjectingApplication) mApplication).getAppComponent();
        for (Load load : getLoads()) {
            if (!component.conversationManager().loadLoadChanges(load.getId()).isEmpty()) {
                Load changed = component.workflowManager().transformLoad(load);
                // A null from transformLoad leaves the stored load unchanged.
                if (changed != null) {
                    transferStopState(changed, load);
                    updateLoad(changed);
                }
            }
        }
        mEventBus.post(new SynchronizeEndedEvent());
    }

    /**
     * Forgets the cached loads, so they are read again (for a new user).
     */
    public synchronized void reset() {
        mLoads = null;
    }

    /**
     * Deletes the stored loads, workflow actions and scripts.
     */
    public synchronized void destroyEverything() {
        // Dropping the cache under the same lock as the rows means the next read finds the empty
        // table; listFiles is null when no script was ever written.
        reset();
        mSession.getLoadDao().deleteAll();
        mSession.getWorkflowActionDao().deleteAll();
        File[] scripts = getScriptDir().listFiles();
        if (scripts != null) {
            for (File script : scripts) {
                script.delete();
            }
        }
    }

    /**
     * Replaces the stored loads by those of the response, in its order, and posts LoadDeletedEvent
     * for the loads it no longer holds.
     */
    protected synchronized List<Load> storeServerLoads(JsonArray response) {
        // The cache holds the previous loads, which are needed to merge each new one and to tell
        // which were removed.
        populateLoadCacheIfNull();
        Gson gson = createGson();
        List<Load> loads = new ArrayList<>();
        List<com.tordevio.sdk.loads.dao.Load> rows = new ArrayList<>();
        for (JsonElement element : response) {
            Load load = gson.fromJson(element, Load.class);
            // Skipped elements are not stored, so a cached load whose new element lacks an id
            // counts as removed.
            if (load.getId() == null) {
                continue;
            }
            Load old = findLoad(mLoads, load.getId());
            // With pending workflows the driver's whole copy is kept, though its row still stores
            // the fresh server JSON; otherwise the server copy takes the device state, and a new
            // load is stored as sent.
            if (old != null && old.hasPendingWorkflows()) {
                load = old;
            } else if (old != null) {
                transferStopState(load, old);
            }
            loads.add(load);
            rows.add(new com.tordevio.sdk.loads.dao.Load(null, load.getId(), gson.toJson(load), element.toString()));
        }

        LoadDao dao = mSession.getLoadDao();
        // The old rows are only removed if all new rows are written.
        mSession.runInTx(() -> {
            dao.deleteAll();
            dao.insertInTx(rows);
        });

        // Posted before mLoads is swapped, so a subscriber run on this thread during the post
        // still finds the removed load cached.
        for (Load old : mLoads) {
            if (findLoad(loads, old.getId()) == null) {
                mEventBus.post(new LoadDeletedEvent(old.getId()));
            }
        }
        mLoads = loads;
        Log.d(LOG_TAG, "Loads stored: " + loads.size());
        return loads;
    }

    /**
     * Downloads each script the loads name into the app's files, then runs done. A script that
     * fails to download keeps its last copy.
     */
    protected void downloadScripts(List<Load> loads, String token, Runnable done) {
        // Repeats are dropped in first-seen order: two loads sharing a route script, each with its
        // own workflow script, give three URLs and a counter starting at 3.
        Set<String> urls = new LinkedHashSet<>();
        for (Load load : loads) {
            if (load.getRouteAnalysisJavascriptUrl() != null) {
                urls.add(load.getRouteAnalysisJavascriptUrl());
            }
            if (load.getOfflineWorkflowJavascriptUrl() != null) {
                urls.add(load.getOfflineWorkflowJavascriptUrl());
            }
        }
        if (urls.isEmpty()) {
            done.run();
            return;
        }
        final Map<String, String> headers = createHeaders(token);
        // An array so the callbacks can change it; success and error both count down, so done runs
        // once, after the last request ends either way.
        final int[] remaining = {urls.size()};
        for (String url : urls) {
            mRequestQueue.add(new StringRequest(Request.Method.GET, url,
                    script -> {
                        File file = getScriptFile(url);
                        try {
                            // mkdirs creates the directory on first use; Files.write replaces the
                            // earlier copy, and a failed write still counts down.
                            file.getParentFile().mkdirs();
                            Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Error storing script of " + url, e);
                        }
                        if (--remaining[0] == 0) {
                            done.run();
                        }
                    },
                    exception -> {
                        Log.d(LOG_TAG, "Error downloading script " + url, exception);
                        if (--remaining[0] == 0) {
                            done.run();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }
            });
        }
    }

    protected void finishSynchronize(List<Load> loads) {
        // Cleared before posting, so a subscriber may start a new synchronize;
        // ProcessLoadUpdatesEvent is posted once at most, however many loads track location.
        mSynchronizing = false;
        mEventBus.post(new ApplyLoadChangesEvent());
        for (Load load : loads) {
            if (load.isLocationUpdatesEnabled() && load.isLocationUpdatesActive()) {
                mEventBus.post(new ProcessLoadUpdatesEvent());
                break;
            }
        }
    }

    protected Map<String, String> createHeaders(String token) {
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + token);
        headers.put("Accept", "application/json");
        return headers;
    }

    protected File getScriptDir() {
        return new File(mApplication.getFilesDir(), "load_scripts");
    }

    protected File getScriptFile(String url) {
        // nameUUIDFromBytes gives the same name for the same URL, so downloadScripts and
        // getJavascript meet at one file; URLs differing in any character get different files.
        return new File(getScriptDir(), UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".js");
    }

    private static Load findLoad(List<Load> loads, String loadNumber) {
        // Returns the first match in list order; a null id or load number never matches.
        for (Load load : loads) {
            if (load.getId() != null && load.getId().equals(loadNumber)) {
                return load;
            }
        }
        return null;
    }
}
