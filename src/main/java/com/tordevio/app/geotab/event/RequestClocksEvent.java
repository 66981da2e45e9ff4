package com.tordevio.app.geotab.event;

/**
 * Asks for fresh HOS clocks (answered by a DriverClocksEvent).
 */
public class RequestClocksEvent {
}
