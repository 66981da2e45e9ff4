package com.tordevio.app.geotab.event;

/**
 * The driver is asked to act on his hours of service: the HOS screen opens.
 */
public class DriverActionEvent {
}
