/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

import java.util.List;

/**
 * Traffic events near the route. The stand-in has no traffic feed, so none are issued.
 */
public abstract class TrafficNotification {

    public abstract List<TrafficNotificationInfo> getInfoList();
}
