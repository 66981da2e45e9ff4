/*
 * Carries the outcome of a foreground sync to subscribers; success is false when no one was signed
 * in or any request or store step failed.
 */
package com.tordevio.sdk.messaging.event;

/**
 * Posted when a foreground messaging sync ends, so the conversation and form screens reload.
 */
public class MessagingSyncEndedEvent {

    private final boolean mSuccess;

    public MessagingSyncEndedEvent(boolean success) {
        mSuccess = success;
    }

    /** Whether the sync reached the server and stored its records. */
    public boolean isSuccess() {
        return mSuccess;
    }
}
