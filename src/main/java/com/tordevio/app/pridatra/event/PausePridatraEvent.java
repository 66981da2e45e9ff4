package com.tordevio.app.pridatra.event;

/**
 * Asks the drive service to stop its drive manager.
 */
public class PausePridatraEvent {
}
