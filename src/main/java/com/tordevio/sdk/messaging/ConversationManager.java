/*
 * Keeps the messaging tables of the greenDAO session in step with the server and gives screens
 * their reads and writes. Records the driver makes are stored first: a Tx with no sentAt, or a row
 * in the location update, route activity or agreement tables. A sync then runs on one background
 * thread, posts those records, and merges or replaces the server's lists in the tables. runSync
 * needs a signed-in token and sends before it fetches. Only when every step succeeds does it mark
 * the base URL as synced in shared preferences, and foreground callers get a
 * MessagingSyncEndedEvent on the EventBus when their sync ends.
 */
package com.tordevio.sdk.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.ContactDao;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.ConversationDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormDao;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.FormVersionDao;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.LoadChangeDao;
import com.tordevio.sdk.messaging.dao.LocationUpdate;
import com.tordevio.sdk.messaging.dao.NavigationAgreement;
import com.tordevio.sdk.messaging.dao.RouteActivity;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.RoutePreferenceDao;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.dao.VideoDao;
import com.tordevio.sdk.messaging.dao.WorkflowGraph;
import com.tordevio.sdk.messaging.dao.WorkflowGraphDao;
import com.tordevio.sdk.messaging.event.MessagingSyncEndedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the driver's messaging data in the messaging database and syncs it with the server:
 * sends what the driver saved (messages, location updates, route activities, agreements) and
 * stores the user's conversations, contacts, forms, videos, route preferences and workflow graphs.
 */
public class ConversationManager {

    private static final String LOG_TAG = ConversationManager.class.getName();

    /**
     * Shared preferences file that holds the per-server sync marks; hasEverSynced reads a mark,
     * runSync sets it and destroyEverything removes it.
     */
    private static final String PREFS = "com.tordevio.sdk.messaging";
    /**
     * Prefix of the mark's key; the base URL is appended, so each server has its own mark and
     * switching to another server starts as never synced.
     */
    private static final String PREF_EVER_SYNCED = "ever_synced:";
    /**
     * Longest wait for one server answer in request; each request of a sync gets its own 30
     * seconds, so a sync with many pending records can take far longer.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /** The server's date form, in UTC. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Collaborators are passed in and kept for the manager's whole life; mApplication is the
     * Context used for preferences and for the loaders below.
     */
    protected final Application mApplication;
    protected final IConfig mConfig;
    protected final SessionManager mSessionManager;
    protected final RequestQueue mRequestQueue;
    protected final DaoSession mSession;
    protected final EventBus mEventBus;

    /** One sync runs at a time, in order. */
    protected final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        // A single named thread makes syncs run one after another and never overlap, so two syncs
        // never read the same unsent rows at once.
        Thread thread = new Thread(runnable, "messaging-sync");
        // Daemon, so a waiting or running sync does not keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });
    /** Set while a sync is queued and has not started yet. */
    protected final AtomicBoolean mSyncQueued = new AtomicBoolean(false);

    /** Snake case and UTC dates on the wire, like the server's records. */
    protected final Gson mGson;

    public ConversationManager(Application application, IConfig config, SessionManager sessionManager,
                               RequestQueue requestQueue, DaoSession session, EventBus eventBus) {
        mApplication = application;
        mConfig = config;
        mSessionManager = sessionManager;
        mRequestQueue = requestQueue;
        mSession = session;
        mEventBus = eventBus;
        // The serializer below captures this one UTC format, so dates written by mGson, such as a
        // message's created_at, use the same form that date() parses back.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Field names go out in snake case, so a field loadReference is sent as load_reference;
        // only the writing of Date is customized, and server dates are read by date() instead.
        mGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, (com.google.gson.JsonSerializer<Date>)
                        (date, type, context) -> new com.google.gson.JsonPrimitive(dateFormat.format(date)))
                .create();
    }

    /**
     * Whether a sync with the configured server has finished since the last reset, so an empty
     * database means "nothing there" rather than "not loaded yet".
     */
    public static boolean hasEverSynced(Context context, IConfig config) {
        // A missing key reads as false, so a fresh install, or a base URL not yet synced, counts
        // as never synced.
        return prefs(context).getBoolean(PREF_EVER_SYNCED + config.getBaseUrl(), false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Sync ------------------------------------------------------------------------------------

    /**
     * Syncs in the background: sends what waits to be sent, then stores the server's records.
     * Without force, the call is dropped when a sync is already queued.
     */
    public void sync(boolean force) {
        queueSync(force, false);
    }

    /**
     * Like {@link #sync(boolean)}, for screens in the foreground: posts
     * {@link MessagingSyncEndedEvent} when done, so lists reload.
     */
    public void syncForeground(boolean force) {
        queueSync(force, true);
    }

    /**
     * compareAndSet claims the queued flag. When the flag was already set, an unforced call is
     * dropped, because the waiting task reads the unsent rows only when it runs; a forced call
     * still adds a task. Example: sync(false) twice before the executor starts gives one task, and
     * sync(true) after that gives two.
     */
    protected void queueSync(boolean force, final boolean notify) {
        if (!mSyncQueued.compareAndSet(false, true) && !force) {
            Log.d(LOG_TAG, "Sync already queued");
            return;
        }
        mExecutor.execute(() -> {
            // Cleared before the work rather than after, so a call made while this sync runs
            // queues a new one, and records saved during the sync are still sent.
            mSyncQueued.set(false);
            boolean success = runSync();
            if (notify) {
                // Posted from the sync thread; each subscriber picks its own thread, as
                // FormFragment does with onEventMainThread.
                mEventBus.post(new MessagingSyncEndedEvent(success));
            }
        });
    }

    /** Runs one sync on the calling thread; returns whether it finished. */
    protected boolean runSync() {
        Authentication authentication = mSessionManager.getAuthentication();
        // Without a token nothing is sent or fetched and false is returned, leaving pending
        // records for a later sync.
        if (authentication == null || authentication.getToken() == null) {
            Log.d(LOG_TAG, "Not signed in, no sync");
            return false;
        }
        try {
            // Sending comes first, so the fetched conversations already include the driver's new
            // messages; a failed send throws and skips every fetch.
            sendPending(authentication.getToken());

            String token = authentication.getToken();
            // Each answer must be a JSON array; any other shape fails the cast and ends the sync
            // through the catch below. Lists stored before the failure stay stored, and the later
            // tables keep their old rows.
            storeConversations((JsonArray) request(Request.Method.GET, "/conversations", null, token));
            storeContacts((JsonArray) request(Request.Method.GET, "/contacts", null, token));
            storeForms((JsonArray) request(Request.Method.GET, "/forms", null, token));
            storeVideos((JsonArray) request(Request.Method.GET, "/videos", null, token));
            storeRoutePreferences((JsonArray) request(Request.Method.GET, "/route_preferences", null, token));
            storeWorkflowGraphs((JsonArray) request(Request.Method.GET, "/workflow_graphs", null, token));

            // Reached only when every request and store step succeeded; the key carries the base
            // URL, as hasEverSynced expects.
            prefs(mApplication).edit().putBoolean(PREF_EVER_SYNCED + mConfig.getBaseUrl(), true).apply();
            return true;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Sync failed: " + e.getMessage());
            return false;
        }
    }

    /** Sends each waiting record; a failure stops the sync and keeps the rest for the next one. */
    protected void sendPending(String token) throws Exception {
        // Unsent messages are those with a null sentAt; they go oldest id first, so the server
        // receives them in the order they were saved.
        for (Tx tx : mSession.getTxDao().queryBuilder()
                .where(TxDao.Properties.SentAt.isNull()).orderAsc(TxDao.Properties.Id).list()) {
            // Each message carries its conversation's uuid, subject and contact, which is how a
            // conversation made by createConversation reaches the server.
            Conversation conversation = tx.getConversation();
            JsonObject body = new JsonObject();
            body.addProperty("uuid", tx.getUuid());
            body.addProperty("conversation_uuid", conversation.getUuid());
            body.addProperty("subject", conversation.getSubject());
            body.addProperty("contact_handle", conversation.getContactHandle());
            body.addProperty("body", tx.getBody());
            body.addProperty("form_code", tx.getFormCode());
            body.addProperty("data", tx.getData());
            // created_at goes through mGson, so it is written in the UTC date form.
            body.add("created_at", mGson.toJsonTree(tx.getCreatedAt()));
            request(Request.Method.POST, "/transactions", body, token);
            // Marked only after the POST returned. If the POST throws, this message and the later
            // ones keep a null sentAt and are retried by the next sync.
            tx.setSentAt(new Date());
            mSession.getTxDao().update(tx);
        }
        // Location updates, route activities and agreements are deleted once posted, so these
        // tables only hold what still waits to be sent.
        for (LocationUpdate update : mSession.getLocationUpdateDao().loadAll()) {
            JsonObject body = toJson(update);
            // The location goes as an object, not as the stored text.
            body.add("location", update.getLocation() != null
                    ? JsonParser.parseString(update.getLocation()) : null);
            // Deleted only after the POST returns, so a failure keeps this update and every later
            // row for the next sync.
            request(Request.Method.POST, "/location_updates", body, token);
            mSession.getLocationUpdateDao().delete(update);
        }
        for (RouteActivity activity : mSession.getRouteActivityDao().loadAll()) {
            request(Request.Method.POST, "/route_activities", toJson(activity), token);
            mSession.getRouteActivityDao().delete(activity);
        }
        for (NavigationAgreement agreement : mSession.getNavigationAgreementDao().loadAll()) {
            request(Request.Method.POST, "/navigation_agreements", toJson(agreement), token);
            mSession.getNavigationAgreementDao().delete(agreement);
        }
    }

    /** A record without relations, as the server takes it. */
    private JsonObject toJson(Object record) {
        // The local primary key is dropped, so the server gets the record's uuid and data; all
        // other fields go out snake-cased by mGson.
        JsonObject json = mGson.toJsonTree(record).getAsJsonObject();
        json.remove("id");
        return json;
    }

    /** One blocking request to the server with the user's token; returns the parsed answer. */
    protected JsonElement request(int method, String path, JsonObject body, String token) throws Exception {
        // Headers start with UserAgent's set; then come the JSON accept header and the token
        // header the server checks.
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Token token=" + token);

        RequestFuture<JsonElement> future = RequestFuture.newFuture();
        // A plain Gson parses the answer into a JsonElement tree, because mGson's settings only
        // matter for what this class writes. A null body sends no content, as every GET here does.
        GsonRequest<JsonElement> request = new GsonRequest<>(new Gson(), method, mConfig.getBaseUrl() + path,
                JsonElement.class, headers, body == null ? null : body.toString(), future, future);
        // Linking the request to the future lets cancelling the future cancel the request.
        future.setRequest(request);
        mRequestQueue.add(request);
        // Blocks the calling thread for up to TIMEOUT_SECONDS, which is why sync work runs on
        // mExecutor; a timeout or a Volley error arrives as an exception.
        return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    // Storing the server's records ---------------------------------------------------------------

    protected void storeConversations(JsonArray conversations) {
        // Merges rather than replaces: conversations and messages are matched by uuid and then
        // updated or inserted, and rows the server no longer lists stay stored.
        ConversationDao conversationDao = mSession.getConversationDao();
        TxDao txDao = mSession.getTxDao();
        for (JsonElement element : conversations) {
            JsonObject json = element.getAsJsonObject();
            Conversation conversation = conversationDao.queryBuilder()
                    .where(ConversationDao.Properties.Uuid.eq(string(json, "uuid"))).unique();
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setUuid(string(json, "uuid"));
            }
            conversation.setSubject(string(json, "subject"));
            conversation.setContactHandle(string(json, "contact_handle"));
            conversation.setActive(bool(json, "active"));
            conversation.setLastTransactionAt(date(json, "last_transaction_at"));
            // insertOrReplace gives a new conversation its id, which the messages below need as
            // their conversationId.
            conversationDao.insertOrReplace(conversation);

            // Every conversation object must carry a transactions array; without one this throws
            // and the whole sync fails.
            for (JsonElement txElement : json.getAsJsonArray("transactions")) {
                JsonObject txJson = txElement.getAsJsonObject();
                Tx tx = txDao.queryBuilder().where(TxDao.Properties.Uuid.eq(string(txJson, "uuid"))).unique();
                if (tx == null) {
                    tx = new Tx();
                    tx.setUuid(string(txJson, "uuid"));
                }
                tx.setConversationId(conversation.getId());
                tx.setAuthor(string(txJson, "author"));
                tx.setBody(string(txJson, "body"));
                tx.setFormCode(string(txJson, "form_code"));
                tx.setData(string(txJson, "data"));
                tx.setActive(bool(txJson, "active"));
                tx.setCreatedAt(date(txJson, "created_at"));
                tx.setDeletedAt(date(txJson, "deleted_at"));
                // The server has it, so nothing waits to be sent.
                tx.setSentAt(tx.getSentAt() != null ? tx.getSentAt() : tx.getCreatedAt());
                // Example: a message from another author is new here, so it gets its created_at as
                // sentAt and sendPending never selects it; a message already sent from this device
                // keeps its own sentAt.
                txDao.insertOrReplace(tx);
            }
            // Drops the conversation's cached message list, so the next getTxs reads the rows just
            // stored.
            conversation.resetTxs();
        }
    }

    /**
     * Contacts are matched by handle and upserted; contacts missing from the answer remain stored.
     */
    protected void storeContacts(JsonArray contacts) {
        ContactDao dao = mSession.getContactDao();
        for (JsonElement element : contacts) {
            JsonObject json = element.getAsJsonObject();
            Contact contact = dao.queryBuilder().where(ContactDao.Properties.Handle.eq(string(json, "handle"))).unique();
            if (contact == null) {
                contact = new Contact();
                contact.setHandle(string(json, "handle"));
            }
            contact.setName(string(json, "name"));
            contact.setActive(bool(json, "active"));
            contact.setDisplayWhenSending(bool(json, "display_when_sending"));
            dao.insertOrReplace(contact);
        }
    }

    /**
     * Forms are matched by code and their current version by uuid; versions that are no longer
     * current stay in the version table.
     */
    protected void storeForms(JsonArray forms) {
        FormDao formDao = mSession.getFormDao();
        FormVersionDao versionDao = mSession.getFormVersionDao();
        for (JsonElement element : forms) {
            JsonObject json = element.getAsJsonObject();
            Form form = formDao.queryBuilder().where(FormDao.Properties.Code.eq(string(json, "code"))).unique();
            if (form == null) {
                form = new Form();
                form.setCode(string(json, "code"));
            }
            form.setName(string(json, "name"));
            form.setActive(bool(json, "active"));

            // A missing, null or non-object current_version leaves version null, and that clears
            // the form's current version further down.
            JsonObject versionJson = json.has("current_version") && json.get("current_version").isJsonObject()
                    ? json.getAsJsonObject("current_version") : null;
            FormVersion version = null;
            if (versionJson != null) {
                version = versionDao.queryBuilder()
                        .where(FormVersionDao.Properties.Uuid.eq(string(versionJson, "uuid"))).unique();
                if (version == null) {
                    version = new FormVersion();
                    version.setUuid(string(versionJson, "uuid"));
                }
                version.setFormCode(form.getCode());
                version.setActive(bool(versionJson, "active"));
                // schema_version must be numeric when present; fields keeps the raw JSON, an array
                // for FormFragment, as text.
                version.setSchemaVersion(versionJson.has("schema_version")
                        ? versionJson.get("schema_version").getAsInt() : null);
                version.setFields(versionJson.has("fields") ? versionJson.get("fields").toString() : null);
                version.setValidationScript(string(versionJson, "validation_script"));
                version.setTransformScript(string(versionJson, "transform_script"));
                versionDao.insertOrReplace(version);
            }
            form.setCurrentFormVersion(version);
            formDao.insertOrReplace(form);
        }
    }

    /**
     * Videos are matched by handle and upserted, like contacts.
     */
    protected void storeVideos(JsonArray videos) {
        VideoDao dao = mSession.getVideoDao();
        for (JsonElement element : videos) {
            JsonObject json = element.getAsJsonObject();
            Video video = dao.queryBuilder().where(VideoDao.Properties.Handle.eq(string(json, "handle"))).unique();
            if (video == null) {
                video = new Video();
                video.setHandle(string(json, "handle"));
            }
            video.setTitle(string(json, "title"));
            video.setVideoUrl(string(json, "video_url"));
            video.setActive(bool(json, "active"));
            dao.insertOrReplace(video);
        }
    }

    /** The server's list replaces the stored one. */
    protected void storeRoutePreferences(JsonArray preferences) {
        // The delete and the inserts run in one transaction, so a failure partway through the list
        // rolls back to the old list rather than leaving it half written.
        RoutePreferenceDao dao = mSession.getRoutePreferenceDao();
        mSession.runInTx(() -> {
            dao.deleteAll();
            for (JsonElement element : preferences) {
                JsonObject json = element.getAsJsonObject();
                // A null id lets the database assign one, so getRoutePreferences, which orders by
                // id, follows the server's order.
                dao.insert(new RoutePreference(null, string(json, "load_reference"),
                        string(json, "route_decision"), string(json, "analysis_result")));
            }
        });
    }

    /** The server's list replaces the stored one; a graph is kept as JSON text. */
    protected void storeWorkflowGraphs(JsonArray graphs) {
        WorkflowGraphDao dao = mSession.getWorkflowGraphDao();
        mSession.runInTx(() -> {
            dao.deleteAll();
            for (JsonElement element : graphs) {
                JsonObject json = element.getAsJsonObject();
                // graph is stored with toString, so it must be present; a missing graph throws and
                // rolls back the whole list.
                dao.insert(new WorkflowGraph(null, string(json, "code"), json.get("graph").toString()));
            }
        });
    }

    /**
     * Missing keys and JSON null both give null; numbers come back as their text, while objects
     * and arrays throw.
     */
    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Never returns null despite the Boolean type: a missing key or JSON null reads as false.
     */
    private static Boolean bool(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /**
     * A fresh UTC format per call keeps parsing free of shared state. Text that does not match
     * DATE_FORMAT is logged and gives null instead of failing the sync.
     */
    private static Date date(JsonObject json, String key) {
        String value = string(json, key);
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Bad date: " + value);
            return null;
        }
    }

    // Messages -----------------------------------------------------------------------------------

    /** A new conversation with a contact, stored; the server learns of it with its first message. */
    public Conversation createConversation(String contactHandle, String subject) {
        // Stored at once with a new uuid, marked active and stamped with the current time, but
        // nothing is sent here; sendPending includes its uuid, subject and contact with its first
        // message.
        Conversation conversation = new Conversation(null, UUID.randomUUID().toString(), subject,
                contactHandle, true, new Date());
        mSession.getConversationDao().insert(conversation);
        return conversation;
    }

    /** The active forms by name: those of the codes, or all when the codes are null. */
    public List<Form> getForms(String[] codes) {
        // Only active forms are returned; a null codes array skips the code filter.
        QueryBuilder<Form> query = mSession.getFormDao().queryBuilder().where(FormDao.Properties.Active.eq(true));
        if (codes != null) {
            query.where(FormDao.Properties.Code.in((Object[]) codes));
        }
        return query.orderAsc(FormDao.Properties.Name).list();
    }

    /** A new message of the conversation: a text body, or a form's code and values. */
    public Tx createTransaction(Conversation conversation, String body, String formCode, String data) {
        Authentication authentication = mSessionManager.getAuthentication();
        // Not stored yet: the caller passes it to saveTransaction. Its sentAt is null, which is
        // what makes sendPending pick it up; the author is the signed-in username, or null when
        // signed out.
        return new Tx(null, UUID.randomUUID().toString(), conversation.getId(),
                authentication != null ? authentication.getUsername() : null, body, formCode, data,
                true, new Date(), null, null);
    }

    /** Stores the message and sends it with a sync. */
    public void saveTransaction(Tx tx) {
        // Inserted first, so the message has an id and the sync started below finds it.
        mSession.getTxDao().insert(tx);
        Conversation conversation = tx.getConversation();
        // The conversation's last time follows the newest message, and its cached list is reset so
        // the new message shows.
        conversation.setLastTransactionAt(tx.getCreatedAt());
        conversation.update();
        conversation.resetTxs();
        // Forced, so a sync is queued even when one already waits.
        sync(true);
    }

    // Location updates, route activities, agreements ----------------------------------------------

    /**
     * A location report for a load: the location details, or the error that kept the app from
     * reading one.
     */
    public LocationUpdate createLocationUpdate(String loadReference, JsonElement location, String error) {
        // The location is kept as JSON text and parsed back into an object when sent; a null
        // location stores null and leaves only the error.
        return new LocationUpdate(null, UUID.randomUUID().toString(), loadReference,
                location != null ? location.toString() : null, error, new Date());
    }

    /** Keeps the update until the next sync sends it. */
    public void saveLocationUpdate(LocationUpdate update) {
        // No sync starts here; the update waits for whichever sync runs next.
        mSession.getLocationUpdateDao().insert(update);
    }

    /** Records a navigation step with its options; the next sync sends it. */
    public void saveRouteActivity(String activityType, String options) {
        mSession.getRouteActivityDao().insert(
                new RouteActivity(null, UUID.randomUUID().toString(), activityType, options, new Date()));
        // Not forced: a sync that already waits reads this row when it starts, so dropping the
        // call loses nothing.
        sync(false);
    }

    /** Records that the driver agreed to the text shown (for a route, when given); sent on sync. */
    public void saveNavigationAgreement(String termsText, String agreementType, String routeId) {
        mSession.getNavigationAgreementDao().insert(new NavigationAgreement(null, UUID.randomUUID().toString(),
                agreementType, termsText, routeId, new Date()));
        sync(false);
    }

    // Route preferences, load changes, workflow graphs --------------------------------------------

    /** The load's route preferences; none without a load. */
    public List<RoutePreference> getRoutePreferences(String loadReference) {
        // A null reference gives an empty list instead of a query for null.
        if (loadReference == null) {
            return new ArrayList<>();
        }
        // Ordered by id, which is the order the last sync inserted them.
        return mSession.getRoutePreferenceDao().queryBuilder()
                .where(RoutePreferenceDao.Properties.LoadReference.eq(loadReference))
                .orderAsc(RoutePreferenceDao.Properties.Id)
                .list();
    }

    /** Loads the route preferences of a load in the background. */
    public AsyncTaskLoader<List<RoutePreference>> createRoutePreferencesLoader(final String loadReference) {
        return new AsyncTaskLoader<List<RoutePreference>>(mApplication) {
            @Override
            protected void onStartLoading() {
                // Every start loads again, with no kept result, so a restarted screen sees rows
                // stored since.
                forceLoad();
            }

            @Override
            public List<RoutePreference> loadInBackground() {
                return getRoutePreferences(loadReference);
            }
        };
    }

    public void deleteRoutePreferences(String loadReference) {
        // Only the local rows go; the next sync's storeRoutePreferences writes the server's list
        // back.
        mSession.getRoutePreferenceDao().deleteInTx(getRoutePreferences(loadReference));
    }

    /** A change of a load by a command; the command's fields are kept as JSON. */
    public LoadChange createLoadChange(String loadReference, String command, Object data) {
        // data is serialized with mGson, so its field names are snake case and its dates use
        // DATE_FORMAT.
        return new LoadChange(null, UUID.randomUUID().toString(), loadReference, command,
                mGson.toJson(data), new Date());
    }

    public void saveLoadChange(LoadChange loadChange) {
        // Kept locally: loadLoadChanges reads these rows back and deleteLoadChanges removes them.
        mSession.getLoadChangeDao().insert(loadChange);
    }

    /** The load's changes in the order they were made. */
    public List<LoadChange> loadLoadChanges(String loadReference) {
        // Ordering by id returns the changes in insert order, that is, the order of the
        // saveLoadChange calls.
        return mSession.getLoadChangeDao().queryBuilder()
                .where(LoadChangeDao.Properties.LoadReference.eq(loadReference))
                .orderAsc(LoadChangeDao.Properties.Id)
                .list();
    }

    public void deleteLoadChanges(String loadReference) {
        mSession.getLoadChangeDao().deleteInTx(loadLoadChanges(loadReference));
    }

    /** The workflow graph (JSON) of a workflow code, or null when the server sent none. */
    public String loadWorkflowGraph(String workflowCode) {
        // Gives null when no row has this code.
        WorkflowGraph graph = mSession.getWorkflowGraphDao().queryBuilder()
                .where(WorkflowGraphDao.Properties.Code.eq(workflowCode)).unique();
        return graph != null ? graph.getGraph() : null;
    }

    // Videos ---------------------------------------------------------------------------------------

    /** The active videos, by title. */
    public List<Video> getActiveVideos() {
        return mSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Active.eq(true))
                .orderAsc(VideoDao.Properties.Title).list();
    }

    /** Loads the active video with the handle in the background (null when there is none). */
    public AsyncTaskLoader<Video> createVideoLoader(final String handle) {
        return new AsyncTaskLoader<Video>(mApplication) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public Video loadInBackground() {
                // Both the handle and the active flag must match, so an inactive video gives null.
                return mSession.getVideoDao().queryBuilder()
                        .where(VideoDao.Properties.Handle.eq(handle), VideoDao.Properties.Active.eq(true))
                        .unique();
            }
        };
    }

    // Logout -------------------------------------------------------------------------------------

    /** Removes every stored record and the sync mark, for the next user. */
    public void destroyEverything() {
        // One transaction, so either every table is emptied or none is.
        mSession.runInTx(() -> {
            mSession.getTxDao().deleteAll();
            mSession.getConversationDao().deleteAll();
            mSession.getContactDao().deleteAll();
            mSession.getFormDao().deleteAll();
            mSession.getFormVersionDao().deleteAll();
            mSession.getVideoDao().deleteAll();
            mSession.getRoutePreferenceDao().deleteAll();
            mSession.getLoadChangeDao().deleteAll();
            mSession.getLocationUpdateDao().deleteAll();
            mSession.getRouteActivityDao().deleteAll();
            mSession.getNavigationAgreementDao().deleteAll();
            mSession.getWorkflowGraphDao().deleteAll();
        });
        // Clears greenDAO's cached entities, so objects read before the logout are not handed out
        // again.
        mSession.clear();
        // Removing the mark makes hasEverSynced false again for this server.
        prefs(mApplication).edit().remove(PREF_EVER_SYNCED + mConfig.getBaseUrl()).apply();
    }
}
