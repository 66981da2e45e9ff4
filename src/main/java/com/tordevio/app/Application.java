package com.tordevio.app;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingApplication;

/**
 * The app: builds the dependency graph when the host creates it.
 */
public class Application extends InjectingApplication {

    private static final String LOG_TAG = Application.class.getName();

    protected AppComponent mAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    @Override
    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * The document being scanned, which the scan flow screens share.
     */
    public Document getCurrentDocument() {
        return mAppComponent.documentManager().getCurrentDocument();
    }

    // Pridatra

    /**
     * Starts the drive service (it posts its ongoing notification itself).
     */
    public void startDriveService() {
        androidx.core.content.ContextCompat.startForegroundService(this,
                new android.content.Intent(this, com.tordevio.app.pridatra.DriveManagerService.class)
                        .setAction("action.START_SERVICE"));
    }

    public void stopDriveService() {
        stopService(new android.content.Intent(this, com.tordevio.app.pridatra.DriveManagerService.class));
    }
}
