/*
 * Every call builds a JSON body and hands it to send, which makes a tagged POST GsonRequest and
 * queues it on the injected Volley queue. The answer is parsed into an Authentication or a raw
 * JsonObject. Listeners then turn success into an EventBus post, and failure into a failed event
 * or, for Drive Axle calls, only a warning log. The constructor must run injection before any
 * call, because send, headers and every listener read mConfig, mRequestQueue and mEventBus. The
 * Drive Axle calls change the Authentication passed in, while verify posts the server's new object
 * instead.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.TeamLoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.inject.Inject;

/**
 * Signs the driver in and keeps the identity valid: sign-in with credentials or a Drive Axle
 * ticket, verify of the stored identity, and the identity's Drive Axle session. Every result is
 * posted on the EventBus (LoginSucceededEvent, LoginFailedEvent, VerifySucceededEvent, ...).
 * Paths: baseUrl + "/auth/login" and "/auth/verify"; driveAxleBaseUrl + "/drive_axle/login",
 * "/drive_axle/authenticate" and "/drive_axle/verify".
 */
public class AuthManager {

    /**
     * Also the tag of every queued request, which lets destroyEverything cancel them all by it.
     */
    private static final String LOG_TAG = AuthManager.class.getName();

    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected RequestQueue mRequestQueue;

    protected Application mApplication;
    /**
     * One Gson builds request bodies and is handed to each GsonRequest for the answer.
     */
    protected Gson mGson = new Gson();

    public AuthManager(final Application application) {
        mApplication = application;

        // The cast throws ClassCastException unless the application is an InjectingApplication.
        // Injection fills the fields that every later call needs.
        InjectingApplication app = (InjectingApplication) application;
        app.getAppComponent().inject(this);
    }

    /**
     * Signs in with the credentials as the login screen gathered them (username and password, or
     * a provider's credentials_type and identities). A team login posts TeamLoginSucceededEvent,
     * leaving the session's identity alone; any other, LoginSucceededEvent.
     */
    public void login(JsonObject credentials, final boolean teamLogin) {
        // No Authorization header, since the credentials themselves are the body. Any failure goes
        // through postLoginFailed.
        send(mConfig.getBaseUrl() + "/auth/login", headers(null), credentials, Authentication.class,
                auth -> mEventBus.post(teamLogin ? new TeamLoginSucceededEvent(auth) : new LoginSucceededEvent(auth)),
                this::postLoginFailed);
    }

    /**
     * Signs in with a Drive Axle login ticket; the extras (ticket, push token) are the body. The
     * identity arrives already authenticated with Drive Axle.
     */
    public void loginDriveAxle(String ticket, Map<String, String> extras) {
        Log.d(LOG_TAG, "loginDriveAxle()");
        // extras must not be null: Gson turns null into JsonNull, and getAsJsonObject rejects that
        // with IllegalStateException. The ticket is added after the extras, so it replaces any
        // "ticket" key they held.
        JsonObject body = mGson.toJsonTree(extras).getAsJsonObject();
        body.addProperty("ticket", ticket);
        send(mConfig.getDriveAxleBaseUrl() + "/drive_axle/login", headers(null), body, Authentication.class,
                auth -> mEventBus.post(new LoginSucceededEvent(auth)),
                this::postLoginFailed);
    }

    public void verify(Authentication authentication, Map<String, String> deviceData) {
        // Same as the full verify with no settings key in the body.
        verify(authentication, deviceData, null);
    }

    /**
     * Asks the server to confirm the identity's token, sending the device data (push token) and
     * the user's saved settings, if any. The server's identity keeps this one's Drive Axle
     * session. A rejected token gives a VerifyFailedEvent that is a bad login.
     */
    public void verify(final Authentication authentication, Map<String, String> deviceData, JsonObject settings) {
        // deviceData must not be null, for the same JsonNull reason as in loginDriveAxle.
        JsonObject body = mGson.toJsonTree(deviceData).getAsJsonObject();
        if (settings != null) {
            // Replaces any "settings" key that deviceData brought.
            body.add("settings", settings);
        }
        send(mConfig.getBaseUrl() + "/auth/verify", headers(authentication.getToken()), body, Authentication.class,
                auth -> {
                    // Overwrites whatever Drive Axle token the answer held with the caller's.
                    // Without this, a successful verify would drop the Drive Axle session from the
                    // identity the subscribers get.
                    auth.setDriveAxleToken(authentication.getDriveAxleToken());
                    mEventBus.post(new VerifySucceededEvent(auth));
                },
                error -> mEventBus.post(new VerifyFailedEvent(isBadLogin(error))));
    }

    /**
     * Opens the identity's Drive Axle session with its token, then posts
     * DriveAxleAuthSucceededEvent with the identity now holding that session.
     */
    public void authenticateDriveAxle(final Authentication authentication) {
        // Authorized with the main token and an empty body. The answer's "token" string is stored
        // on the caller's own object before posting it. Failures are only logged; no event is
        // posted.
        send(mConfig.getDriveAxleBaseUrl() + "/drive_axle/authenticate", headers(authentication.getToken()),
                new JsonObject(), JsonObject.class,
                session -> {
                    // Changes the passed identity in place, so every other holder of this same
                    // object sees the new token too.
                    authentication.setDriveAxleToken(session.get("token").getAsString());
                    mEventBus.post(new DriveAxleAuthSucceededEvent(authentication));
                },
                error -> Log.w(LOG_TAG, "Drive Axle authentication failed: " + describe(error)));
    }

    public void verifyDriveAxle(Authentication authentication) {
        verifyDriveAxle(authentication, null);
    }

    /**
     * Confirms the identity's Drive Axle session, registering the push token with it when given.
     */
    public void verifyDriveAxle(final Authentication authentication, String gcmId) {
        JsonObject body = new JsonObject();
        // Without a push token the body is an empty JSON object.
        if (gcmId != null) {
            body.addProperty("gcm_registration_id", gcmId);
        }
        // Unlike the other calls, this one authorizes with the Drive Axle token, so Drive Axle
        // authentication must come first. A null token sends no Authorization header.
        send(mConfig.getDriveAxleBaseUrl() + "/drive_axle/verify", headers(authentication.getDriveAxleToken()),
                body, JsonObject.class,
                session -> mEventBus.post(new DriveAxleVerifySucceededEvent(authentication)),
                error -> Log.w(LOG_TAG, "Drive Axle verify failed: " + describe(error)));
    }

    /**
     * Drops the requests still on their way, so no answer of the ended session is posted.
     */
    public void destroyEverything() {
        // Relies on send tagging every request with LOG_TAG. Answers already delivered before this
        // call are not undone.
        mRequestQueue.cancelAll(LOG_TAG);
    }

    /**
     * Starts from the user agent headers built from the config, asks for JSON, and adds the
     * Authorization header only for a non-null token. Token "abc" gives "Token token=abc".
     */
    protected Map<String, String> headers(String token) {
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json");
        if (token != null) {
            headers.put("Authorization", "Token token=" + token);
        }
        return headers;
    }

    protected <T> void send(String url, Map<String, String> headers, JsonObject body, Class<T> type,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        Log.d(LOG_TAG, "POST " + url);
        // Every call is a POST whose body is the JSON text. The type tells GsonRequest what to
        // parse the answer into.
        GsonRequest<T> request = new GsonRequest<>(mGson, Request.Method.POST, url, type, headers,
                body.toString(), listener, errorListener);
        request.setTag(LOG_TAG);
        mRequestQueue.add(request);
    }

    /**
     * The status is null when no answer came, such as a timeout or no network; serverMessage then
     * yields null too.
     */
    protected void postLoginFailed(VolleyError error) {
        Log.d(LOG_TAG, "Login failed: " + describe(error));
        Integer status = error.networkResponse != null ? error.networkResponse.statusCode : null;
        mEventBus.post(new LoginFailedEvent(isBadLogin(error), status, serverMessage(error)));
    }

    /**
     * The server refused the credentials or token.
     */
    protected static boolean isBadLogin(VolleyError error) {
        // Only 401 and 403 count. A 500 or a missing answer is an error, not a bad login.
        return error.networkResponse != null
                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403);
    }

    /**
     * The "error" text of the server's JSON answer, or null.
     */
    protected static String serverMessage(VolleyError error) {
        // Any failure falls through to null: no answer (NullPointerException on networkResponse),
        // a body that is not JSON, or JSON that is not an object. The body {"error":"Invalid
        // password"} gives "Invalid password".
        try {
            JsonObject body = JsonParser.parseString(
                    new String(error.networkResponse.data, StandardCharsets.UTF_8)).getAsJsonObject();
            return body.has("error") ? body.get("error").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String describe(VolleyError error) {
        // With an answer only its status goes to the log, e.g. "status 401"; otherwise the error's
        // toString.
        return error.networkResponse != null ? "status " + error.networkResponse.statusCode : String.valueOf(error);
    }
}
