package com.tordevio.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String CHROME_PACKAGE = "com.android.chrome";

    /**
     * Check if a given application is installed on the device.
     *
     * @param context     Current application's context
     * @param packageName Package identifier of the app we're checking for
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra metadata; the call serves only as an existence test, and
            // NameNotFoundException means the package is absent.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Check if Google Maps is installed on this device
     *
     * @param context Current application's context
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        // Checks the installed package name only, not whether the app is enabled.
        return isPackageInstalled(context, GOOGLE_MAPS_PACKAGE);
    }
    
    /**
     * Check if Google Chrome is installed on this device
     *
     * @param context Current application's context
     */
    public static boolean isChromeInstalled(Context context) {
        return isPackageInstalled(context, CHROME_PACKAGE);
    }
}
