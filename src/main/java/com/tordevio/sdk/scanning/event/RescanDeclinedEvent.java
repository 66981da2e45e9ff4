/*
 * Event carrying the id of a rescan request the user has declined.
 */
package com.tordevio.sdk.scanning.event;

/**
 * Posted when the driver has declined a rescan request, so its notification is removed.
 */
public class RescanDeclinedEvent {

    private final String mId;

    public RescanDeclinedEvent(String id) {
        mId = id;
    }

    /** The rescan request's id. */
    public String getId() {
        return mId;
    }
}
