/*
 * Implements IConfig by reading values from the installed package each time they are asked for:
 * three string settings from the application's meta-data, and the version from PackageInfo. A
 * missing package, a missing meta-data block or a missing key all yield null rather than an
 * exception.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tordevio.sdk.util.IConfig;

/**
 * The app's settings, from the manifest: the server addresses and client key are meta-data of
 * the application element, the version is the package's version name.
 */
public class Config implements IConfig {

    public static final String META_BASE_URL = "com.tordevio.app.BASE_URL";
    public static final String META_DRIVE_AXLE_BASE_URL = "com.tordevio.app.DRIVE_AXLE_BASE_URL";
    public static final String META_CLIENT_KEY = "com.tordevio.app.CLIENT_KEY";

    private final Context mContext;

    public Config(Context context) {
        mContext = context;
    }

    @Override
    public String getBaseUrl() {
        return getMetaData(META_BASE_URL);
    }

    @Override
    public String getDriveAxleBaseUrl() {
        return getMetaData(META_DRIVE_AXLE_BASE_URL);
    }

    @Override
    public String getClientKey() {
        return getMetaData(META_CLIENT_KEY);
    }

    @Override
    public String getAppVersion() {
        try {
            // Flags 0 is enough, since versionName needs no extra PackageManager data.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Read on every call, so a changed setting takes effect without a restart.
     */
    private String getMetaData(String key) {
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo has no metaData.
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString also yields null when the manifest value was not parsed as a string, such
            // as a plain number.
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
