package com.tordevio.app.loads.event;

/**
 * Posted when the server says the loads changed, so they are synchronized.
 */
public class UpdateLoadsEvent {
}
