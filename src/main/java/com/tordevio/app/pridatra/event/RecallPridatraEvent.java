package com.tordevio.app.pridatra.event;

/**
 * Asks the drive service to show the engine's recall screen.
 */
public class RecallPridatraEvent {
}
