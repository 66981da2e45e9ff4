/*
 * Static accessors for one private SharedPreferences file. Objects (the identity and the alert
 * list) are stored as Gson JSON strings, and plain values are stored directly. Every write uses
 * apply(): it changes the in-memory copy at once, so a read right after a write sees the new
 * value, while the disk write happens in the background.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.DashboardItem;

import java.util.List;

/**
 * The app's own saved state: the signed-in identity, the dashboard's alert cards, the map data
 * version, the last inbox count and the OpenCab driver.
 */
public class Prefs {

    private static final String PREFS_NAME = "com.tordevio.app.prefs";
    private static final String KEY_IDENTITY = "identity";
    private static final String KEY_DASHBOARD_ALERTS = "dashboard_alerts";
    private static final String KEY_MAP_VERSION = "map_version";
    private static final String KEY_LAST_INBOX_COUNT = "last_inbox_count";
    private static final String KEY_OPENCAB_USER = "opencab_user";

    /**
     * Every accessor opens the same private file by name, so all of them share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasIdentity(Context context) {
        // Checks only that the key exists. Saving a null identity stores the JSON text "null", so
        // this returns true while getIdentity returns null.
        return prefs(context).contains(KEY_IDENTITY);
    }

    /**
     * The saved identity, or null when nobody is signed in.
     */
    public static Authentication getIdentity(Context context) {
        // When the key is missing the string is null, and Gson gives null for null input.
        return new Gson().fromJson(prefs(context).getString(KEY_IDENTITY, null), Authentication.class);
    }

    public static void putIdentity(Context context, Authentication identity) {
        prefs(context).edit().putString(KEY_IDENTITY, new Gson().toJson(identity)).apply();
    }

    public static boolean hasDashboardAlerts(Context context) {
        List<DashboardItem> alerts = getDashboardAlerts(context);
        return alerts != null && !alerts.isEmpty();
    }

    public static List<DashboardItem> getDashboardAlerts(Context context) {
        // The TypeToken keeps the element type. Without it, Gson would fill the list with generic
        // maps instead of DashboardItem objects. A missing key gives null, not an empty list.
        return new Gson().fromJson(prefs(context).getString(KEY_DASHBOARD_ALERTS, null),
                new TypeToken<List<DashboardItem>>() {}.getType());
    }

    /**
     * Null removes the alerts.
     */
    public static void setDashboardAlerts(Context context, List<DashboardItem> alerts) {
        if (alerts == null) {
            prefs(context).edit().remove(KEY_DASHBOARD_ALERTS).apply();
        } else {
            prefs(context).edit().putString(KEY_DASHBOARD_ALERTS, new Gson().toJson(alerts)).apply();
        }
    }

    public static String getMapVersion(Context context) {
        return prefs(context).getString(KEY_MAP_VERSION, null);
    }

    /**
     * A null version removes the key; this is how SharedPreferences treats putString with null.
     */
    public static void setMapVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_MAP_VERSION, version).apply();
    }

    public static long getLastInboxCount(Context context) {
        // Gives 0 when no count has been saved yet.
        return prefs(context).getLong(KEY_LAST_INBOX_COUNT, 0);
    }

    public static void setLastInboxCount(Context context, long count) {
        prefs(context).edit().putLong(KEY_LAST_INBOX_COUNT, count).apply();
    }

    public static String getOpenCabUser(Context context) {
        return prefs(context).getString(KEY_OPENCAB_USER, null);
    }

    public static void setOpenCabUser(Context context, String driverId) {
        prefs(context).edit().putString(KEY_OPENCAB_USER, driverId).apply();
    }

    /**
     * Removes everything saved here.
     */
    public static void clear(Context context) {
        // Also removes the identity, so hasIdentity returns false afterwards.
        prefs(context).edit().clear().apply();
    }
}
