/*
 * Writes analytics events and exceptions to the Android log at info and error level. The nested
 * enums list the event names, and logEvent works for any of them because it takes a name from the
 * constant itself.
 */
package com.tordevio.app.analytics;

import android.util.Log;

import java.util.Map;

/**
 * The app's analytics: events and exceptions go to the log.
 */
public class Analytics {

    private static final String LOG_TAG = Analytics.class.getName();

    public enum DashboardEvent {
        DASHBOARD_HOS_DETAILS
    }

    public enum LoadsEvent {
        STOP_LAUNCH_MAP, STOP_LAUNCH_NAVIGATION, WORKFLOW_ACTION_ERROR, WORKFLOW_ACTION_OFFLINE,
        WORKFLOW_ACTION_ONLINE
    }

    public enum MapDownloadEvent {
        DOWNLOAD_FAILED, DOWNLOAD_STARTED, DOWNLOAD_SUCCESS, MAP_UPDATE_COMPLETE, MAP_UPDATE_STARTED
    }

    public enum NavigationEvent {
        COMPASS_CENTER, DESTINATION_ARRIVED, NAVIGATION_MUTE, NAVIGATION_PLAY_MESSAGES,
        NAVIGATION_RETURN_TO_APP, NAVIGATION_UNMUTE, OPEN_ROUTE_OPTIONS, REROUTE_FAILED,
        REROUTE_FAILED_RESTRICTIONS, REROUTE_OPTIONS_VIOLATED, REROUTE_SUCCESS, ROUTE_CLEARED,
        ROUTE_ERROR, START_NAVIGATION, TRAFFIC_REROUTE, WEIGH_STATION_ALERT
    }

    public enum ScanFlowEvent {
        CAPTURE_FLASH_OFF, CAPTURE_FLASH_ON, CAPTURE_NO_FLASH, SCAN_FLOW_IMPORT
    }

    public enum StopMenuEvent {
        ADD_STOP_AFTER, ADD_STOP_BEFORE, DELETE_STOP, EDIT_STOP, MOVE_STOP_DOWN, MOVE_STOP_UP
    }

    public enum TripPlannerEvent {
        LOAD_LOCATION_TRACKING_STARTED, LOAD_LOCATION_TRACKING_STOPPED, POI_CALL, POI_NAVIGATE
    }

    public enum WebEvent {
        WEB_PRINT
    }

    public static void logEvent(Enum<?> event) {
        // The enum's simple class name and the constant name are joined. For example,
        // LoadsEvent.STOP_LAUNCH_MAP is logged as "LoadsEvent: STOP_LAUNCH_MAP". A null event
        // throws.
        Log.i(LOG_TAG, event.getDeclaringClass().getSimpleName() + ": " + event.name());
    }

    public static void logEvent(Enum<?> event, Map<String, String> properties) {
        // The map is appended with its own toString. For a typical map holding one entry, that
        // gives text such as "{stop=3}".
        Log.i(LOG_TAG, event.getDeclaringClass().getSimpleName() + ": " + event.name() + " " + properties);
    }

    public static void logException(Throwable throwable) {
        // The stack trace is logged with a fixed message.
        Log.e(LOG_TAG, "Exception", throwable);
    }
}
