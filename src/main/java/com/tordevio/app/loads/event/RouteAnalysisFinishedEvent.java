package com.tordevio.app.loads.event;

/**
 * Posted when the rule script has analysed the trip planner's route.
 */
public class RouteAnalysisFinishedEvent {
}
