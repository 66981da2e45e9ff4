package com.tordevio.app.loads.event;

/**
 * Asks for the driver's saved load changes to be applied to the stored loads (after a sync).
 */
public class ApplyLoadChangesEvent {
}
