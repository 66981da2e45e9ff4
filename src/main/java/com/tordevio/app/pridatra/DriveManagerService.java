/*
 * Runs a DriveManager from the pridatra library inside an Android foreground service that is
 * driven by "action.START_SERVICE" and "action.STOP_SERVICE" intents. A start checks fine location
 * permission, shows an ongoing notification with a cancel action, builds an EntityInfo from the
 * stored identity's bypass fields and starts the manager with location, property-change and
 * exception callbacks. Errors are shown by replacing the stored dashboard alerts with one alert
 * card. While running, the service listens on EventBus to open the recall or dashboard screens, or
 * to pause. The shared stop path resets per-run state; only task removal and destruction also
 * close the manager.
 */
package com.tordevio.app.pridatra;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pridatra.DriveException;
import com.pridatra.DriveManager;
import com.pridatra.LocationProvider;
import com.pridatra.entities.CredentialEntity;
import com.pridatra.entities.DriverEntity;
import com.pridatra.entities.EntityInfo;
import com.pridatra.entities.ResellerEntity;
import com.pridatra.entities.VehicleEntity;
import com.pridatra.model.Location;
import com.pridatra.providers.ExceptionReceiver;
import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.pridatra.event.PridatraDashboardEvent;
import com.tordevio.app.pridatra.event.PausePridatraEvent;
import com.tordevio.app.pridatra.event.RecallPridatraEvent;
import com.tordevio.app.pridatra.event.RefreshDashboardEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IconSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DriveManagerService extends Service {

    /**
     * Notification id passed to startForeground, so the ongoing notification shown while tracking
     * uses this id.
     */
    public static final int PRIDATRA_SERVICE_ID = 20000;
    /**
     * Channel that the foreground notification is posted to; it is created on API 26 and later.
     */
    public static final String PRIDATRA_CHANNEL_ID = "PridatraChannel";

    private static final String LOG_TAG = DriveManagerService.class.getName();
    /**
     * Shared by all instances; it copies the bundled GPX track to internal storage when GPX mode
     * is requested.
     */
    private static final ExtractAndroidAsset assetExtractor = new ExtractAndroidAsset();

    /**
     * Built on the first start and kept across later starts; it is closed only in onTaskRemoved
     * and onDestroy.
     */
    private DriveManager driveManager = null;
    private EntityInfo entityInfo = null;
    /**
     * Blocks a second start intent from restarting a manager that is already running; it is
     * cleared in stopDriveManager.
     */
    private boolean isDriveManagerRunning = false;
    /**
     * Read from the start intent's "pridatra.use.gpx" extra, and reset to false on each stop.
     */
    private boolean useGpxFile = false;
    /**
     * Lets the exception receiver act on only the first DriveException of a run; stopDriveManager
     * clears it.
     */
    private boolean gotException = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start intents.
        return null;
    }

    /**
     * Replaces entityInfo on every call and returns the server URL from the stored identity's
     * bypass data. If any step throws, the message is logged and null is returned. The entityInfo
     * may then lack its credential, vehicle and driver, depending on where the failure happened.
     */
    public String setupEntityInfo() {

        String pridatraServer = null;
        entityInfo = new EntityInfo();
        VehicleEntity ve = new VehicleEntity();
        DriverEntity de = new DriverEntity();
        ResellerEntity re = null;
        CredentialEntity ce = new CredentialEntity();
        try {
            Authentication auth = Prefs.getIdentity(this);
            ce.setToken(auth.getBypass().credentialToken);
            pridatraServer = auth.getBypass().serverUrl;
            ce.setId(auth.getBypass().credentialId);

            // Without a reseller id, the internal vehicle and driver ids are used. With one, a
            // reseller entity plus the external vehicle and driver ids are used instead.
            if (auth.getBypass().resellerId == null) {
                ve.setId(auth.getBypass().vehicleId);
                de.setId(auth.getBypass().driverId);
            } else {
                re = new ResellerEntity();
                re.setExternalId(auth.getBypass().resellerId);
                ve.setExternalId(auth.getBypass().externalVehicleId);
                de.setExternalId(auth.getBypass().externalDriverId);
            }

            entityInfo.setCredential(ce);
            entityInfo.setVehicle(ve);
            entityInfo.setDriver(de);

            // The reseller is attached only in the reseller case; otherwise entityInfo has none.
            if (re != null) {
                entityInfo.setReseller(re);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return pridatraServer;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, tracking is stopped, the manager is closed and the
        // service stops itself. A failure while closing is only logged, so stopSelf still runs.
        super.onTaskRemoved(rootIntent);
        stopDriveManager();
        try {
            driveManager.close();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error closing DriveManager: " + e.getMessage());
        }
        stopSelf();
    }

    private PendingIntent buildIntentForReceiver() {
        // Tapping the notification sends a broadcast to PridatraDashboardReceiver rather than
        // opening an activity.
        Intent pridatraDashboardIntent = new Intent(getBaseContext(), PridatraDashboardReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 1, pridatraDashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand()");

        // Android delivers a null intent when it restarts a sticky service, so nothing is started
        // then and the restart is not kept sticky.
        if (intent == null) {
            Log.w(LOG_TAG, "Could not start service, intent is null...");
            return Service.START_NOT_STICKY;
        }

        final String action = intent.getAction();
        if (action == null) {
            Log.w(LOG_TAG, "Could not start service, action is null...");
            return Service.START_NOT_STICKY;
        }

        // A start intent while the manager is already running does nothing, so the GPX choice of
        // the running session stays as it is.
        if (action.equals("action.START_SERVICE")) {
            if (!isDriveManagerRunning) {

                useGpxFile = intent.getBooleanExtra("pridatra.use.gpx", false);

                startDriveManagerAsForegroundService();

                // Checking first keeps a repeated start from registering the same subscriber
                // twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        } else if (action.equals("action.STOP_SERVICE")) {
            // Stop only halts tracking and removes the notification; the service itself is not
            // stopped here.
            stopDriveManager();
        }
        // Every handled action, including a stop or an unknown action, asks Android to restart the
        // service if it is killed.
        return Service.START_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O. Creating a channel that already exists
        // again is harmless, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Pridatra Service";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(PRIDATRA_CHANNEL_ID, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Without fine location permission, an alert card is saved and the service stops without going
     * to the foreground or building the manager.
     */
    private void startDriveManagerAsForegroundService() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            if (!saveAlertDashboardCard(getString(R.string.pridatra_not_running))) {
                EventBus.getDefault().post(new RefreshDashboardEvent());
            }
            stopSelf();
            return;
        }
        createNotificationChannel();
        Resources res = getResources();
        // The notification text tells the user whether a recorded GPX track or live location is in
        // use.
        String body = useGpxFile ? res.getString(R.string.pridatra_running_gpx) : res.getString(R.string.pridatra_running);
        String title = res.getString(R.string.notification_title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PRIDATRA_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(buildIntentForReceiver())
            .setPriority(Notification.PRIORITY_MIN)
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true);


        // The cancel button on the notification sends a broadcast to CancelPridatraReceiver.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this,
            0,
            new Intent(this, CancelPridatraReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.pridatra_notification_cancel), cancelIntent);
        // The service enters the foreground before the manager starts, so the notification is
        // already showing while tracking begins.
        startForeground(PRIDATRA_SERVICE_ID, builder.build());

        startDriveManager();
    }

    /**
     * The entity info is rebuilt on each call, but the server URL is only used when the manager is
     * first constructed. A kept manager keeps its first server.
     */
    private void startDriveManager() {
        String pridatraServer = setupEntityInfo();

        if (driveManager == null) {
            Log.d(LOG_TAG, "DriveManager is null, starting...");
            driveManager = new DriveManager(pridatraServer, getApplicationContext());
        } else {
            Log.d(LOG_TAG, "DriveManager is not null");
        }
        // The GPX path is set on every start, so a manager kept from an earlier run follows this
        // start's choice; an empty path means real GPS.
        String gpxFilePath = useGpxFile ? assetExtractor.extractGpxFile(getApplicationContext()) : "";
        driveManager.setOption("gpxFilePath", gpxFilePath);

        try {
            // stop() runs before every start(), even on a freshly built manager. Any throw from
            // here to the end of the listener setup is handled by the catch below.
            driveManager.stop();
            driveManager.start(entityInfo);

            // This is set only after start() returns without throwing.
            isDriveManagerRunning = true;

            // Feed each location update back into the DriveManager as a fresh copy
            driveManager.getLocationProvider().setListener(new LocationProvider.LocationListener() {
                @Override
                public void onLocationChange(Location location) {
                    Location loc = new Location(location.getTime(), location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), location.getQuality());
                    driveManager.setLocation(loc);
                }

                @Override
                public void notifyDebugTravelEvent(String systemTime, String note) {

                }
            });

            // Once "bypassReady" changes to "true", stored alerts are cleared, and the dashboard
            // refreshes only if there were some. The "entityInfo" data is then requested with a
            // callback that ignores the reply.
            driveManager.setPropertyChangedObserver((name, argName, argValue) -> {
                Log.d(LOG_TAG, "Property changed: " + name + " from " + argName + " to " + argValue);
                if ("bypassReady".equals(name) && "true".equals(argValue)) {
                    if (clearDashboardAlerts()) {
                        EventBus.getDefault().post(new RefreshDashboardEvent());
                    }
                    driveManager.getData("entityInfo", (dataType, dataPayload) -> {
                    });
                }
            });

            driveManager.setExceptionReceiver(new ExceptionReceiver() {
                @Override
                public void receiveException(DriveException e) {
                    super.receiveException(e);
                    // A second exception in the same run is only logged, so the user gets one
                    // alert and one stop per run.
                    if (!gotException) {
                        gotException = true;
                        Log.w(LOG_TAG, "Received DriveException: " + e.getExceptionType());

                        final String alert;
                        // Every type gives the not-running alert, as the service stops below.
                        switch (e.getExceptionType()) {
                            case "HTTP": {
                                alert = getString(R.string.pridatra_not_running);
                                break;
                            }
                            case "identFail": {
                                alert = getString(R.string.pridatra_not_running);
                                break;
                            }
                            default: {
                                alert = getString(R.string.pridatra_not_running);
                            }
                        }

                        // Detaching matters because stopDriveManager resets gotException. Without
                        // it, a later exception would be handled again as if it were the first.
                        driveManager.setExceptionReceiver(null);

                        // Like every caller of saveAlertDashboardCard, this posts a refresh only
                        // when no alerts were stored before.
                        if (!saveAlertDashboardCard(alert)) {
                            EventBus.getDefault().post(new RefreshDashboardEvent());
                        }
                        stopDriveManager();
                        Analytics.logException(new Exception(e.getMessage()));
                    } else {
                        Log.d(LOG_TAG, "Already got exception...");
                    }
                }
            });

        } catch (Exception e) {
            // A failure in stop, start or listener setup gets the same alert, stop and analytics
            // report as a DriveException.
            Log.e(LOG_TAG, e.toString());
            driveManager.setExceptionReceiver(null);
            if (!saveAlertDashboardCard(getString(R.string.pridatra_not_running))) {
                EventBus.getDefault().post(new RefreshDashboardEvent());
            }
            stopDriveManager();
            Analytics.logException(e);
        }

        Log.i(LOG_TAG, "startDriveManager: " + isDriveManagerRunning);
    }

    /**
     * Logs the manager's ready and started state and the class of its location provider, for
     * debugging.
     */
    public void diagnostics() {
        if (driveManager != null) {
            Log.d(LOG_TAG, "Ready: " + driveManager.isReady());
            Log.d(LOG_TAG, "Started: " + driveManager.isStarted());
            Log.d(LOG_TAG, "Location Provider: " + driveManager.getLocationProvider().getClass().getCanonicalName());
        } else {
            Log.e(LOG_TAG, "DriveManager is null");
        }
    }


    /**
     * EventBus delivers events to these onEvent methods only while the service is registered,
     * which lasts from a start until stopDriveManager.
     */
    @SuppressWarnings("unused")
    public void onEvent(RecallPridatraEvent recallPridatraEvent) {
        Log.d(LOG_TAG, "RecallPridatraEvent()");
        // The recall screen is shown only when the manager reports ready; otherwise the user gets
        // a not-running toast.
        if (driveManager != null && driveManager.isReady()) {
            driveManager.showScreen("recall", "recall");
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pridatra_not_running), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PridatraDashboardEvent pridatraDashboardEvent) {
        Log.d(LOG_TAG, "PridatraDashboardEvent()");
        if (driveManager != null && driveManager.isReady()) {
            driveManager.showScreen("dashboard", "dashboard");
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pridatra_not_running), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Pausing also unregisters from EventBus, so later screen requests are ignored until the next
     * start intent.
     */
    @SuppressWarnings("unused")
    public void onEvent(PausePridatraEvent pausePridatraEvent) {
        Log.d(LOG_TAG, "PausePridatraEvent()");
        stopDriveManager();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        // Tracking stops before the manager is closed and super.onDestroy runs. A failure while
        // closing is only logged.
        stopDriveManager();
        try {
            driveManager.close();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error closing DriveManager: " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Can be called repeatedly. It stops the manager if started, resets the per-run flags,
     * unregisters from EventBus and removes the notification. The DriveManager instance is kept
     * for a later start and is not closed here. The Application learns that drive tracking stopped.
     */
    private void stopDriveManager() {
        Log.d(LOG_TAG, "stopDriverManager()");
        if (driveManager != null && driveManager.isStarted()) {
            driveManager.stop();
        }
        isDriveManagerRunning = false;
        ((Application) getApplication()).setDriveServiceRunning(false);
        useGpxFile = false;
        gotException = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }


    /**
     * Overwrites the stored alerts with a list holding only this one INFO card, headed "Alert",
     * with the ic_warning icon and the text under "text". It returns whether alerts existed before
     * the write. For example, with none stored it returns false, and the caller posts a
     * RefreshDashboardEvent.
     */
    private boolean saveAlertDashboardCard(final String alertText) {
        Log.d(LOG_TAG, "saveAlertDashboardCard()");
        boolean hasDashboardAlerts = Prefs.hasDashboardAlerts(DriveManagerService.this);

        DashboardItem item = new DashboardItem();
        item.setType(DashboardItem.Type.INFO);
        item.setHeader("Alert");
        IconSet iconSet = new IconSet();
        iconSet.setIconRef("ic_warning");
        item.setIcon(iconSet);
        JsonObject jsonObject = new JsonObject();
        JsonPrimitive text = new JsonPrimitive(alertText);
        jsonObject.add("text", text);
        item.setProperties(jsonObject);

        List<DashboardItem> list = new ArrayList<>();
        list.add(0, item);

        Prefs.setDashboardAlerts(getApplicationContext(), list);
        Log.d(LOG_TAG, "Dashboard alerts saved to prefs");

        return hasDashboardAlerts;
    }

    /**
     * Removes all stored alerts by saving null and returns whether any existed before. The caller
     * refreshes the dashboard only when this returns true.
     */
    private boolean clearDashboardAlerts() {
        Log.d(LOG_TAG, "clearDashboardAlerts()");
        boolean hasDashboardAlerts = Prefs.hasDashboardAlerts(DriveManagerService.this);
        Prefs.setDashboardAlerts(getApplicationContext(), null);
        return hasDashboardAlerts;
    }
}
