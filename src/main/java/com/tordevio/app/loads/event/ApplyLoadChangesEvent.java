package com.tordevio.app.loads.event;

/**
 * Asks for the stored loads to be read again after load changes were applied.
 */
public class ApplyLoadChangesEvent {
}
