/*
 * Process-wide entry point. onCreate builds the dependency graph from AppModule, then the session
 * listener, then the notification channels, then a network callback, in that order. It also holds
 * state that screens and services read and write through plain getters and setters: the cached
 * identity, the tint colour, the navigation flag and the running flags of the drive and HOS
 * services. Only the identity falls back to saved storage, through Prefs.
 */
package com.tordevio.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

/**
 * The app: builds the dependency graph when the host creates it, creates the notification
 * channels, and keeps the session's identity, tint and the running screens and services.
 */
public class Application extends InjectingApplication {

    private static final String LOG_TAG = Application.class.getName();

    /**
     * Channel ids used by notification posters; the two message ids also serve as their channels'
     * visible names.
     */
    public static final String DOCUMENT_CHANNEL_ID = "Document Notifications Channel";
    /** The push's message channels: with sound, and without (inbox counts). */
    public static final String MESSAGE_CHANNEL_ID = "Notifications Channel";
    public static final String MESSAGE_LOW_CHANNEL_ID = "Notifications Channel (Low)";
    /**
     * Class name used to address the drive service with explicit intents in startDriveService and
     * stopDriveService.
     */
    static final String DRIVE_SERVICE = "com.tordevio.app.pridatra.DriveManagerService";

    protected AppComponent mAppComponent;
    protected SessionEventListener mSessionEventListener;
    protected Authentication mAuthentication;
    protected String mTintColor;
    protected boolean mIsNavigating;
    protected boolean mDriveServiceRunning;
    protected boolean mHOSServiceRunning;
    protected boolean mHOSActivityRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        // The graph must exist before anything below runs, since getAppComponent returns this
        // field, which is null until it is set.
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        mSessionEventListener = new SessionEventListener(this);
        createNotificationChannels();
        registerNetworkCallback();
    }

    @Override
    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * The document being scanned, which the scan flow screens share.
     */
    public Document getCurrentDocument() {
        // Goes through the component on every call, so it reflects DocumentManager's current
        // document at that moment rather than a cached one.
        return mAppComponent.documentManager().getCurrentDocument();
    }

    /**
     * The session's identity; the saved one until another is set.
     */
    public Authentication getAuthentication() {
        // Loaded lazily from Prefs on first read. If Prefs returns null, the next call tries
        // again, and setAuthentication(null) forces a reload.
        if (mAuthentication == null) {
            mAuthentication = Prefs.getIdentity(this);
        }
        return mAuthentication;
    }

    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
    }

    public boolean hasHereCredentials() {
        Authentication auth = getAuthentication();
        // False when no identity exists or its getHereCredentials is null.
        return auth != null && auth.getHereCredentials() != null;
    }

    /**
     * The identity's primary colour ("#rrggbb") for the screens' bars; null for the default.
     */
    public void setTintColor(String tintColor) {
        mTintColor = tintColor;
    }

    public String getTintColor() {
        return mTintColor;
    }

    public boolean isNavigating() {
        return mIsNavigating;
    }

    public void setIsNavigating(boolean isNavigating) {
        mIsNavigating = isNavigating;
    }

    public void startDriveService() {
        // The running flag is set as soon as the start is requested, whether or not the service
        // actually starts.
        startService(new Intent("action.START_SERVICE").setClassName(this, DRIVE_SERVICE));
        mDriveServiceRunning = true;
    }

    public void stopDriveService() {
        // The stop intent needs only the class name; the start action is not needed to stop the
        // service.
        stopService(new Intent().setClassName(this, DRIVE_SERVICE));
        mDriveServiceRunning = false;
    }

    public boolean isDriveServiceRunning() {
        return mDriveServiceRunning;
    }

    /**
     * Kept by the drive service too, which stops its manager on its own (the notification's Stop,
     * an engine failure).
     */
    public void setDriveServiceRunning(boolean running) {
        mDriveServiceRunning = running;
    }

    /**
     * The HOS clocks shown outside the HOS screens; the strip that shows them stops it meanwhile.
     */
    public void startHOSService() {
        // Only flips the flag; no service is started or stopped here.
        mHOSServiceRunning = true;
    }

    public void stopHOSService() {
        mHOSServiceRunning = false;
    }

    public boolean isHOSServiceRunning() {
        return mHOSServiceRunning;
    }

    public boolean isHOSActivityRunning() {
        return mHOSActivityRunning;
    }

    public void setHOSActivityRunning(boolean running) {
        mHOSActivityRunning = running;
    }

    /**
     * The channels of notifications whose posters don't create their own.
     */
    protected void createNotificationChannels() {
        // Channels exist only from API 26 (Android O); earlier versions post without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DOCUMENT_CHANNEL_ID,
                    getString(R.string.document_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    MESSAGE_CHANNEL_ID, MESSAGE_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    MESSAGE_LOW_CHANNEL_ID, MESSAGE_LOW_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A regained network is posted as NetworkAcquiredEvent, on which the session syncs.
     */
    protected void registerNetworkCallback() {
        // The default-network callback needs API 24 (Android N); on older versions the event is
        // never posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            // onAvailable runs on a ConnectivityManager thread, so the post moves
                            // to the main looper, where subscribers that run on the posting thread
                            // receive it.
                            new Handler(Looper.getMainLooper()).post(
                                    () -> EventBus.getDefault().post(new NetworkAcquiredEvent()));
                        }
                    });
        }
    }
}
