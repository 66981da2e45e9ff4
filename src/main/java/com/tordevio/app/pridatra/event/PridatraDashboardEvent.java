package com.tordevio.app.pridatra.event;

/**
 * Asks the drive service to show the engine's dashboard screen.
 */
public class PridatraDashboardEvent {
}
