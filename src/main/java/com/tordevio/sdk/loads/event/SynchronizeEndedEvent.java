package com.tordevio.sdk.loads.event;

/**
 * Posted when a synchronize of the loads with the server has ended and the stored loads are current.
 */
public class SynchronizeEndedEvent {
}
