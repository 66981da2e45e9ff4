/*
 * Android subclass of AbstractDriveManager supplying the platform parts: default location, network
 * and UI providers, storage folders under the app's files and cache directories, and device facts
 * such as carrier, OS, model, language and installation id. The constructor stores the application
 * context and only then calls initialize(); every override below reads mContext or static build
 * data.
 */
package com.pridatra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridatra.internal.JDrive;
import com.pridatra.providers.NetworkProvider;
import com.pridatra.providers.UiProvider;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * The Android DriveManager: the drive core with Android's defaults (native GPS, HTTP network,
 * screens as activities, paths under the app's storage).
 */
public class DriveManager extends AbstractDriveManager {
    private static final String SDK_VERSION = "1.0";
    private static final String SDK_BUILD_NUMBER = "1";
    private static final String PREFS_NAME = "com.pridatra";
    private static final String PREF_INSTALL_ID = "installId";

    private final Context mContext;

    /**
     * Creates and initializes a DriveManager with the default paths.
     * @param apiUrl The URL of the server API; the core's replicate posts go to it.
     * @param context The Android context
     */
    public DriveManager(String apiUrl, Context context) {
        // The overrides here read mContext, so it is assigned before initialize() runs on the next
        // lines.
        super(apiUrl, null, null, null, null, context);
        mContext = context.getApplicationContext();
        initialize();
    }

    @Override
    protected void setVersion() {
        // The core receives the same version string that getDriveSdkVersion() returns.
        JDrive.instance().setStringOption("driveSdkVersion", getDriveSdkVersion());
    }

    @Override
    protected LocationProvider createDefaultLocationProvider() {
        return new AndroidLocationProvider(mContext);
    }

    @Override
    protected NetworkProvider createDefaultNetworkProvider() {
        return new AndroidNetworkProvider();
    }

    @Override
    protected UiProvider createDefaultUiProvider() {
        return new AndroidUiProvider(mContext);
    }

    @Override
    protected String getCarrier() {
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the carrier is reported as an empty string.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    private String path(File base, String name) {
        // Example: base files dir and name "logs" give <files>/<SDK folder>/logs; mkdirs' result
        // is ignored, so an existing folder is fine and the path is returned even if creation
        // failed.
        File dir = new File(base, "pridatra" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    protected String getDefaultConfigFilesPath() {
        return path(mContext.getFilesDir(), "config");
    }

    @Override
    protected String getDefaultDynamicResourcesPath() {
        // Dynamic resources live in the cache directory, which the system may clear; the other
        // folders live in the files directory.
        return path(mContext.getCacheDir(), "dynamic");
    }

    @Override
    protected String getDefaultLanguage() {
        // Only the language code, e.g. "en" for an en_US locale.
        return Locale.getDefault().getLanguage();
    }

    @Override
    protected String getDefaultLogFilesPath() {
        return path(mContext.getFilesDir(), "logs");
    }

    @Override
    protected String getDefaultResourcesPath() {
        return path(mContext.getFilesDir(), "resources");
    }

    @Override
    protected String getDriveSdkBuildNumber() {
        return SDK_BUILD_NUMBER;
    }

    @Override
    protected String getDriveSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * A random id made on the first call and kept in the SDK's preferences.
     */
    @Override
    protected String getInstallationId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later calls read the same id.
            prefs.edit().putString(PREF_INSTALL_ID, id).apply();
        }
        return id;
    }

    @Override
    protected String getOsVersion() {
        // Example: release "13" gives "Android 13".
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    protected String getPhoneType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
