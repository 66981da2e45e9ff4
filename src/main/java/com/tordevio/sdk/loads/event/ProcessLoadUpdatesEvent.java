package com.tordevio.sdk.loads.event;

/**
 * Posted after a synchronize when loads have location updates to send, so their timers are started.
 */
public class ProcessLoadUpdatesEvent {
}
