package com.tordevio.app.pridatra.event;

/**
 * Asks the app to stop the drive service.
 */
public class StopPridatraEvent {
}
