package com.tordevio.app.loads.event;

/**
 * The server changed a load: the loads should be synchronized.
 */
public class UpdateLoadsEvent {
}
