package com.tordevio.sdk.loads.event;

/**
 * Posted when a synchronize of the loads with the server has failed; the stored loads are unchanged.
 */
public class SynchronizeFailedEvent {
}
