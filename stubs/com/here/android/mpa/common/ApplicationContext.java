/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.content.Context;

/**
 * What the engine is started with: the app's context, its credentials and start-up settings.
 */
public class ApplicationContext {

    final Context mContext;
    private String mAppId;
    private String mAppCode;
    private String mLicenseKey;
    GeoCoordinate mMapCenter;
    private int mDiskCacheSize;

    public ApplicationContext(Context context) {
        mContext = context;
    }

    public void setAppIdCode(String appId, String appCode) {
        mAppId = appId;
        mAppCode = appCode;
    }

    public void setLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public void setMapCenter(double latitude, double longitude) {
        mMapCenter = new GeoCoordinate(latitude, longitude);
    }

    public void setSdkVersionInCrashStack(boolean enabled) {
        // There is no crash reporting in the stand-in.
    }

    /**
     * Megabytes.
     */
    public void setDiskCacheSize(int size) {
        mDiskCacheSize = size;
    }

    /**
     * The map centre given with setMapCenter, or null.
     */
    public GeoCoordinate getMapCenter() {
        return mMapCenter;
    }
}
