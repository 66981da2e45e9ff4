package com.tordevio.app.loads.event;

/**
 * Posted when a route analysis outside navigation has finished.
 */
public class RouteAnalysisFinishedEvent {
}
