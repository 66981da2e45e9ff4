package com.tordevio.app.navigation.event;

/**
 * Asks the navigation foreground service to stop.
 */
public class StopServiceEvent {
}
