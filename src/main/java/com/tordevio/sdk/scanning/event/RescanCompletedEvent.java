/*
 * Event carrying the id of a rescan request the user has completed.
 */
package com.tordevio.sdk.scanning.event;

/**
 * Posted when the driver has completed a rescan request, so its notification is removed.
 */
public class RescanCompletedEvent {

    private final String mId;

    public RescanCompletedEvent(String id) {
        mId = id;
    }

    /** The rescan request's id. */
    public String getId() {
        return mId;
    }
}
