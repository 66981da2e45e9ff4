/*
 * Ties the app's session lifecycle to EventBus events: it reacts to login, verify, logout,
 * network, load, rescan and OpenCab clock events by calling the injected managers. The constructor
 * injects dependencies, registers on the bus, and hooks a foreground listener that refreshes
 * remote config and runs fullSync each time the app returns to the foreground. Session state lives
 * in three places kept in step by the handlers: the Application's authentication, SessionManager's
 * authentication and the identity saved in Prefs. The login and verify handlers write all or some
 * of them. Logout clears them and tears down every manager.
 */
package com.tordevio.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;

import com.tordevio.app.pridatra.event.StopPridatraEvent;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.event.DriverActionEvent;
import com.tordevio.app.geotab.event.DriverClocksEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.event.ApplyLoadChangesEvent;
import com.tordevio.app.loads.event.ProcessWorkflowEvent;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.login.LoginActivity;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.RequestDriveAxleVerifyEvent;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.ProcessLoadUpdatesEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sjl.foreground.Foreground;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.opencabstandard.provider.IdentityContract;

public class SessionEventListener {

    private static final String LOG_TAG = SessionEventListener.class.getName();

    /**
     * Used both ways: this object receives its onEvent handlers through it, and posts logout and
     * stop events back onto it.
     */
    @Inject protected EventBus mEventBus;

    /**
     * Each manager is Lazy, so it is only built on its first get(); a handler that never touches a
     * manager never creates it.
     */
    @Inject protected Lazy<AuthManager> mAuthManager;
    @Inject protected Lazy<DocumentManager> mDocumentManager;
    @Inject protected Lazy<InMotionDetector> mInMotionDetector;
    @Inject protected Lazy<LoadManager> mLoadManager;
    @Inject protected Lazy<OpenCabManager> mOpenCabManager;
    @Inject protected Lazy<PayrollManager> mPayrollManager;
    @Inject protected Lazy<RescanManager> mRescanManager;
    @Inject protected Lazy<RouteLogManager> mRouteLogManager;
    @Inject protected Lazy<TrackingManager> mTrackingManager;
    @Inject protected Lazy<TodoManager> mTodoManager;
    @Inject protected Lazy<ConversationManager> mConversationManager;

    @Inject protected Lazy<SessionManager> mSessionManager;
    @Inject protected Lazy<WorkflowManager> mWorkflowManager;

    protected Application mApplication;
    /**
     * Kept so onDestroy can detach the foreground listener added in the constructor.
     */
    protected Foreground.Binding mBinding;

    public SessionEventListener(Application app) {
        Log.d(LOG_TAG, "SessionEventListener()");
        mApplication = app;
        // Injection must come before register(), or an event delivered right after registration
        // would reach handlers whose manager fields are still null.
        app.getAppComponent().inject(this);

        mEventBus.register(this);
        // Seeds the session manager with whatever authentication the application already holds at
        // startup, which may be null.
        mSessionManager.get().setAuthentication(app.getAuthentication());

        Foreground.init(app);
        Foreground.Listener myListener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.d(LOG_TAG, "onBecameForeground()");
                // Runs on every return to the foreground: config refresh first, then a full sync,
                // which itself does nothing while logged out.
                updateConfig();
                fullSync();
            }

            @Override
            public void onBecameBackground() {
                Log.d(LOG_TAG, "onBecameBackground()");
            }
        };
        mBinding = Foreground.get().addListener(myListener);
    }

    protected void fullSync() {
        if (mApplication.getAuthentication() == null) {
            return;
        }

        mLoadManager.get().populateLoadCacheIfNull();
        mWorkflowManager.get().processAllPendingWorkflows();
        mConversationManager.get().syncForeground(false);

        // Don't start a load sync while workflows are still being processed
        if (!mWorkflowManager.get().isProcessing()) {
            mLoadManager.get().synchronize();
        }

        mTodoManager.get().synchronize();

        mPayrollManager.get().synchronize();

        mRescanManager.get().synchronize();

        mTrackingManager.get().processLocationUpdates();
        mTrackingManager.get().checkTimers(true);

        mRouteLogManager.get().checkForAndResendFiles();
    }

    /**
     * Both the message and the startLogin flag come from the event; a logout posted by another
     * handler in this class takes whatever defaults its LogoutEvent constructor sets.
     */
    public void onEvent(LogoutEvent event) {
        Log.d(LOG_TAG, "Logout event: " + event.getStartLogin());
        logout(event.getMessage(), event.getStartLogin());
    }

    /**
     * Remove all data and caches, stop anything that's listening to something,
     * and optionally go back to the login screen
     */
    protected void logout(String message, boolean startLogin) {
        Log.d(LOG_TAG, "logout message: " + message);
        // All teardown sits in one try. If any step throws, the rest of the block is skipped and
        // only logged, but the stop events, tint reset, notification, cookie and cache clearing
        // and the login screen below still run.
        try {
            Prefs.clear(mApplication);
            // The default shared preferences are cleared too, which also drops PREF_SAVED_SETTINGS
            // used by the verify request.
            PreferenceManager.getDefaultSharedPreferences(mApplication).edit().clear().commit();
            // Clearing both authentication holders makes fullSync and the verify handlers do
            // nothing until a new login.
            mSessionManager.get().setAuthentication(null);
            mApplication.setAuthentication(null);
            mOpenCabManager.get().reset();

            // Clear all managers
            mAuthManager.get().destroyEverything();
            mTodoManager.get().destroyEverything();
            mConversationManager.get().destroyEverything();
            mLoadManager.get().destroyEverything();
            mDocumentManager.get().destroyEverything();
            mPayrollManager.get().destroyEverything();
            mRescanManager.get().destroyEverything();
            mInMotionDetector.get().reset();
            mTrackingManager.get().destroy();
            // Push delivery is stopped and the stored token cleared so the logged-out device stops
            // receiving messages for the old user.
            disableFCM();
            MessageSubscriptionManager.Companion.clearToken(mApplication);

            mApplication.stopHOSService();
            mApplication.stopDriveService();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception during logout: ", e);
        }
        // Posted outside the try so navigation and services are told to stop even when teardown
        // failed part way.
        mEventBus.post(new StopServiceEvent());
        mEventBus.post(new StopNavigationEvent());

        mApplication.setTintColor(null);

        // Remove all notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = mApplication.getSystemService(
                    NotificationManager.class);
            notificationManager.cancelAll();
        }

        clearCookies(mApplication);
        clearCache(mApplication);

        if (startLogin) {
            Intent intent = new Intent(mApplication, LoginActivity.class);
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
            // drops the existing back stack so the user cannot navigate back into the ended
            // session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (message != null) {
                intent.putExtra("ARG_MESSAGE", message);
            }
            // Always sent, while ARG_MESSAGE is only added when a message exists.
            intent.putExtra("finish", true);
            mApplication.startActivity(intent);
        }
        Log.d(LOG_TAG, "Finished logout tasks...");
    }

    /**
     * Saves and applies the new identity, sets the tint, and resets load and rescan caches for the
     * new user. It then either verifies an existing DriveAxle authentication without a push token
     * or starts DriveAxle authentication. Within this class the application's own authentication
     * is set only by the DriveAxleAuthSucceededEvent handler, so fullSync stays inert until that
     * handler runs.
     */
    public void onEvent(LoginSucceededEvent event) {
        Authentication auth = event.getAuthentication();

        // Save and use the new identity
        Prefs.putIdentity(mApplication, auth);
        mSessionManager.get().setAuthentication(auth);

        if (auth.getTheme() != null) {
            mApplication.setTintColor(auth.getTheme().getPrimaryColorHex());
        } else {
            mApplication.setTintColor(null);
        }

        // Clear our cache for the new user
        mLoadManager.get().reset();
        mRescanManager.get().reset();

        if (event.getAuthentication() != null && event.getAuthentication().isDriveAxleAuthenticated()) {
            mAuthManager.get().verifyDriveAxle(event.getAuthentication());
        } else {
            mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
        }

        // A non-null bypass starts the drive service; StopPridatraEvent and logout stop it.
        if (auth.getBypass() != null) {
            mApplication.startDriveService();
        }

        // Enable Firebase Messaging auto-init
        enableFCM();
    }

    /**
     * Same steps as a login, but the caches are not reset, and when DriveAxle is already
     * authenticated the push token is sent with the DriveAxle verify. The token may be null if
     * none is stored.
     */
    public void onEvent(VerifySucceededEvent event) {
        Log.d(LOG_TAG, "VerifySucceededEvent()");
        Authentication auth = event.getAuthentication();

        // Identity is good, save it and use it
        Prefs.putIdentity(mApplication, auth);
        mSessionManager.get().setAuthentication(auth);

        if (auth.getTheme() != null) {
            mApplication.setTintColor(event.getAuthentication().getTheme().getPrimaryColorHex());
        } else {
            mApplication.setTintColor(null);
        }

        String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);

        if (event.getAuthentication() != null && event.getAuthentication().isDriveAxleAuthenticated()) {
            mAuthManager.get().verifyDriveAxle(event.getAuthentication(), gcmId);
        } else {
            mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
        }

        if (auth.getBypass() != null) {
            mApplication.startDriveService();
        }

        // Saved settings are sent with the verify request; remove them once it succeeded
        PreferenceManager.getDefaultSharedPreferences(mApplication)
                .edit()
                .remove("PREF_SAVED_SETTINGS")
                .commit();
    }

    /**
     * Only a bad-login failure ends the session, with a message for the login screen; other
     * failures leave the session untouched.
     */
    public void onEvent(VerifyFailedEvent event) {
        if (event.isBadLogin()) {
            mEventBus.post(new LogoutEvent("Your session has expired. Please log in again."));
        }
    }

    /**
     * Persists and applies the authentication returned by DriveAxle verification; the
     * application's authentication is not changed here.
     */
    public void onEvent(DriveAxleVerifySucceededEvent event) {
        Prefs.putIdentity(mApplication, event.getAuthentication());
        mSessionManager.get().setAuthentication(event.getAuthentication());
    }

    /**
     * Sets both the application and session authentication, then immediately verifies with
     * DriveAxle, sending the current push token.
     */
    public void onEvent(DriveAxleAuthSucceededEvent event) {
        mApplication.setAuthentication(event.getAuthentication());
        mSessionManager.get().setAuthentication(event.getAuthentication());

        String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
        mAuthManager.get().verifyDriveAxle(event.getAuthentication(), gcmId);
    }

    /**
     * For an OpenCab identity, the first active driver marked as driving is compared with the
     * driver saved in Prefs before any verify request is sent. A non-OpenCab session goes straight
     * to the verify step.
     */
    public void onEvent(RequestVerifyEvent event) {
        Log.d(LOG_TAG, "RequestVerifyEvent()");

        boolean isOpenCabSession = mOpenCabManager.get().isOpenCabIdentity();
        if (isOpenCabSession) {
            ArrayList<IdentityContract.Driver> drivers = mOpenCabManager.get().getActiveDrivers();
            String currentDriverID = null;
            if (drivers != null) {
                for (IdentityContract.Driver driver : drivers) {
                    if (driver.isDriving()) {
                        currentDriverID = driver.getUsername();
                        Log.d(LOG_TAG, "Found OpenCab driver: " + currentDriverID);
                        break;
                    }
                }
            }

            String savedDriverID = Prefs.getOpenCabUser(mApplication);
            // Cases: saved null, found "a" → "a" is saved and verify proceeds. Saved null, found
            // null → falls to the mismatch branch and logs out. Saved "a", found "a" → confirmed.
            // Saved "a", found "b" or none → log out.
            if (savedDriverID == null && currentDriverID != null) {
                Log.d(LOG_TAG, "Saving current OpenCab user: " + currentDriverID);
                Prefs.setOpenCabUser(mApplication, currentDriverID);
            }
            // Otherwise, make sure the current cached driver matches what was found
            else if (currentDriverID == null || !currentDriverID.equals(savedDriverID)) {
                Log.d(LOG_TAG, "OpenCab user mismatch, current: " + savedDriverID + ", new: " + currentDriverID);
                mEventBus.post(new LogoutEvent());
                // Returning here keeps a verify request from going out for a session that is being
                // logged out.
                return;
            } else {
                Log.d(LOG_TAG, "OpenCab driver confirmed: " + currentDriverID);
            }
        } else {
            Log.d(LOG_TAG, "Not OpenCab, continue...");
        }

        // Nothing is sent while the session has no authentication, such as after logout.
        if (mSessionManager.get().getAuthentication() != null) {
            String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
            HashMap<String, String> deviceData = new HashMap<>();
            // The device data map is sent empty when no push token is stored.
            if (gcmId != null) {
                deviceData.put("gcm_registration_id", gcmId);
            } else {
                Log.w(LOG_TAG, "Unable to find gcmId");
            }

            String userSettings = PreferenceManager
                    .getDefaultSharedPreferences(mApplication)
                    .getString("PREF_SAVED_SETTINGS", null);
            // Settings saved in preferences ride along with the verify request as a JSON object;
            // VerifySucceededEvent removes them afterwards.
            if (userSettings != null) {
                JsonObject settings = new JsonParser().parse(userSettings).getAsJsonObject();
                // The identity sent is the one persisted in Prefs, not the session manager's copy.
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), deviceData, settings);
            } else {
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), deviceData);
            }
        }
    }

    /**
     * Re-verifies the session manager's current authentication with DriveAxle, sending the push
     * token; nothing happens when no authentication is set.
     */
    public void onEvent(RequestDriveAxleVerifyEvent event) {
        Log.d(LOG_TAG, "RequestDriveAxleVerifyEvent()");
        if (mSessionManager.get().getAuthentication() != null) {
            String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
            mAuthManager.get().verifyDriveAxle(mSessionManager.get().getAuthentication(), gcmId);
        }
    }

    /**
     * In the background, regaining network does not sync; the next foreground transition runs
     * fullSync instead.
     */
    public void onEvent(NetworkAcquiredEvent event) {
        Log.d(LOG_TAG, "NetworkAcquiredEvent(): " + Foreground.get().isForeground());

        // Only do full sync if we're in the foreground.
        if (Foreground.get().isForeground()) {
            fullSync();
        }
    }

    //************************************************************************
    //OpenCab events
    //************************************************************************
    public void onEvent(RequestClocksEvent event) {
        // Handled only when OpenCab supplies hours of service; otherwise the event is ignored and
        // no clocks event is posted.
        if (mOpenCabManager.get().isOpenCabHOS()) {
            Log.d(LOG_TAG, "RequestClocksEvent()");
            // getClocks runs on the AsyncTask's background thread; onPostExecute posts the result
            // back on the main thread.
            AsyncTask<Void, Void, HOSInfo> clockTask = new AsyncTask<Void, Void, HOSInfo>() {
                @Override
                protected HOSInfo doInBackground(Void... params) {
                    HOSInfo info = new HOSInfo();
                    info.hosItems = mOpenCabManager.get().getClocks();
                    // A null clock list is reported as FAILED rather than dropped, so subscribers
                    // always receive a DriverClocksEvent once the task completes.
                    if (info.hosItems != null) {
                        info.setState(HOSInfo.State.CURRENT);
                    } else {
                        info.setState(HOSInfo.State.FAILED);
                    }
                    return info;
                }

                @Override
                protected void onPostExecute(HOSInfo info) {
                    // Posted on EventBus.getDefault(), so subscribers must be registered on the
                    // default bus to receive it.
                    EventBus.getDefault().post(new DriverClocksEvent(info));
                }
            };

            clockTask.execute();
        }
    }
    //************************************************************************

    public void onEvent(ProcessWorkflowEvent event) {
        mWorkflowManager.get().processAllPendingWorkflows();
    }

    public void onEvent(RescanDeclinedEvent event) {
        try {
            // The rescan id is parsed as an integer and offset into the rescan notification range;
            // for example, id "7" cancels RESCAN_NOTIFICATION_ID_START + 7. A non-numeric id
            // throws, and the error is only logged.
            int notificationId = Integer.valueOf(event.getId()) + PushJobIntentService.RESCAN_NOTIFICATION_ID_START;
            NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Couldn't parse declined rescan id");
        }
    }

    public void onEvent(RescanCompletedEvent event) {
        try {
            // Same id-to-notification mapping as a declined rescan, so the notification is cleared
            // either way.
            int notificationId = Integer.valueOf(event.getId()) + PushJobIntentService.RESCAN_NOTIFICATION_ID_START;
            NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Couldn't parse completed rescan id");
        }
    }

    public void onEvent(DriverActionEvent event) {
        Log.i(HOSActivity.class.getSimpleName(), "DriverActionEvent received.");
        Intent hos = new Intent(mApplication, HOSActivity.class);
        mApplication.startActivity(hos);
    }

    /**
     * Per-load data kept outside the load manager is removed, keyed by the deleted load's number:
     * route preferences, workflow actions and pending load changes.
     */
    public void onEvent(LoadDeletedEvent event) {
        Log.d(LOG_TAG, "LoadDeletedEvent received.");
        mConversationManager.get().deleteRoutePreferences(event.getLoadNumber());
        mWorkflowManager.get().deleteWorkflowActions(event.getLoadNumber());
        mConversationManager.get().deleteLoadChanges(event.getLoadNumber());
    }

    public void onEvent(ApplyLoadChangesEvent event) {
        Log.d(LOG_TAG, "ApplyLoadChangesEvent()");
        mLoadManager.get().applyLoadChanges();
    }

    /** The server changed a load: a sync already running may have read it before the change. */
    public void onEvent(UpdateLoadsEvent event) {
        Log.d(LOG_TAG, "UpdateLoadsEvent()");
        // Unlike fullSync, this sync starts even while workflows are processing, and it passes
        // true to synchronize.
        mLoadManager.get().synchronize(true);
    }

    public void onEvent(StopPridatraEvent event) {
        Log.d(LOG_TAG, "StopPridatraEvent()");
        // Stops only the drive service; other services and the session are unaffected.
        mApplication.stopDriveService();
    }

    public void onEvent(ProcessLoadUpdatesEvent event) {
        Log.d(LOG_TAG, "ProcessLoadUpdatesEvent()");
        // Only location updates are processed; no load sync is started.
        mTrackingManager.get().processLocationUpdates();
    }

    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        // Detaches the foreground listener so onBecameForeground stops triggering config updates
        // and syncs.
        mBinding.unbind();
    }

    public static void clearCookies(Context context) {
        Log.d(LOG_TAG, "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
        // All cookies are removed without a callback, then flush writes the emptied cookie store
        // to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Deletes the files one level down inside each child of the cache directory. For example,
     * cache/a/x.tmp is deleted, while a plain file cache/b.tmp is skipped because listFiles() on a
     * file returns null. File.delete() on a non-empty nested directory leaves it in place. Any
     * exception is logged and stops the loop.
     */
    public static void clearCache(Context context) {
        File dir = context.getCacheDir();
        if (dir != null && dir.isDirectory()) {
            try {
                File[] children = dir.listFiles();
                if (children.length > 0) {
                    // Delete the files inside each subdirectory of the cache dir
                    for (int i = 0; i < children.length; i++) {
                        File[] files = children[i].listFiles();
                        if (files != null) {
                            for (int j = 0; j < files.length; j++) {
                                files[j].delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed cache clean: " + e.getMessage(), e);
            }
        }
    }

    public static void enableFCM() {
        // Lets Firebase Messaging create a token automatically again after a logout turned
        // auto-init off.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public static void disableFCM() {
        // Auto-init is turned off first so Firebase does not create a new instance ID right after
        // the old one is deleted.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);

        // deleteInstanceId blocks on network I/O, so it runs on a separate thread; a failure is
        // only logged and the caller does not wait for it.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch(IOException e) {
                    Log.e(LOG_TAG, "Error deleting Firebase instance id...", e);
                }
            }
        }.start();
    }

    /**
     * Used both as the minimum fetch interval in the settings and as the cache expiration passed
     * to fetch, so at most one network fetch happens per 12-hour window.
     */
    private static final int REMOTE_CONFIG_FETCH_INTERVAL = 43200; // 12 hours in seconds
    private void updateConfig() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Log.d(LOG_TAG, "Interval: " + REMOTE_CONFIG_FETCH_INTERVAL);
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(REMOTE_CONFIG_FETCH_INTERVAL).build();
        // Both setters are asynchronous and are not awaited before fetch is called.
        config.setConfigSettingsAsync(remoteConfigSettings);
        config.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch may be served from cache when the last fetch is newer than the interval;
        // success is reported either way.
        Task<Void> task = config.fetch(REMOTE_CONFIG_FETCH_INTERVAL);
        task.addOnCompleteListener(result -> {
            if(result.isSuccessful()) {
                Log.i(LOG_TAG, "Remote config is fetched.");
                // Fetched values only become visible to getBoolean and the other getters after
                // activate.
                config.activate();
                Log.d(LOG_TAG, "use_continuous_focus: " + config.getBoolean("use_continuous_focus"));
            } else {
                Log.i(LOG_TAG, "Remote config fetch failed:" + result.getException());
            }
        });
    }
}
