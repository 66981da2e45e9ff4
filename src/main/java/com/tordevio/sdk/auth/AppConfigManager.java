/*
 * Fetches the app configuration from the server's config endpoint and reports the outcome on the
 * EventBus. Success posts an AppConfigLoadedEvent carrying the parsed AppConfig; failure posts an
 * AppConfigFailedEvent. The constructor injects fields through the application and reads the base
 * URL once, and execute queues a request on the RequestQueue. Client errors fail at once, while
 * other errors are retried on a Timer with a delay that grows with mRequestAttempts. Every outcome
 * path except a scheduled retry resets that counter to zero.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class AppConfigManager {

    private final static String LOG_TAG = AppConfigManager.class.getName();
    /**
     * Counts requests, not retries: the request that brings the count to 4 fails without a retry,
     * so at most four requests are sent per run.
     */
    protected final static int MAX_RETRY = 4;
    /**
     * In milliseconds; multiplied by the current attempt count to give each retry's delay.
     */
    protected final static int RETRY_INTERVAL = 3000;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected RequestQueue mRequestQueue;
    /**
     * Shared by every execute call on this instance, including the retries the Timer starts.
     */
    protected int mRequestAttempts = 0;
    protected Application mApplication;

    private String clientKey;
    protected String baseUrl;
    private String version;

    public AppConfigManager(final Application application) {

        mApplication = application;

        // The application must be an InjectingApplication, or the cast throws ClassCastException;
        // injection has to run before the next lines read mConfig.
        InjectingApplication app = (InjectingApplication) application;
        app.getAppComponent().inject(this);

        clientKey = mConfig.getClientKey();
        // Read once here, so this instance never sees a later change to the config's base URL.
        baseUrl = mConfig.getBaseUrl();
    }

    /**
     * Lets a caller start a fresh series of attempts; success and final failure already reset the
     * count themselves.
     */
    public void clearRetryCount() {
        mRequestAttempts = 0;
    }

    public void execute() {
        // Headers start from UserAgent's set for this config; Accept is then added or replaced so
        // the server is asked for JSON.
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json");

        String url = baseUrl + "/apps/platform/config";

        Log.d(LOG_TAG, "AppConfig Url: " + url);

        GsonRequest<AppConfig> request =
                new GsonRequest<AppConfig>(url,
                        AppConfig.class,
                        headers,
                        response -> {
                            // The response arrives as an AppConfig, the class passed to the
                            // request.
                            Log.d(LOG_TAG, "Got response from AppConfig service: " + response.usernameLabel);
                            mEventBus.post(new AppConfigLoadedEvent(response));
                            mRequestAttempts = 0;
                        },
                        exception -> {
                            Log.d(LOG_TAG, "Error response from AppConfig service: ", exception);

                            // A 4xx response is not retried; fail right away
                            if (exception.networkResponse != null && exception.networkResponse.statusCode >= 400
                                    && exception.networkResponse.statusCode < 500) {
                                mEventBus.post(new AppConfigFailedEvent());
                                mRequestAttempts = 0;
                            } else {
                                // Errors with no network response, such as a timeout or no
                                // connection, also land here and are retried.
                                mRequestAttempts += 1;

                                // Retry with a growing delay (3 sec, then 6, 9) before failing.
                                if (mRequestAttempts < MAX_RETRY) {
                                    // The retry calls execute on the Timer's thread, not the one
                                    // that received the error; the Timer's thread ends after it.
                                    Timer t = new Timer();
                                    t.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            t.cancel();
                                            // Each retry builds a new request with the same URL
                                            // and headers, and a failure re-enters this listener.
                                            execute();
                                        }
                                    }, mRequestAttempts * RETRY_INTERVAL);
                                } else {
                                    // All retries used up
                                    mEventBus.post(new AppConfigFailedEvent());
                                    mRequestAttempts = 0;
                                }

                                exception.printStackTrace();
                            }
                        });

        // Returns at once; the outcome arrives later, only through the EventBus.
        mRequestQueue.add(request);
    }
}
