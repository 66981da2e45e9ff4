package com.tordevio.app.navigation.event;

/**
 * Posted when the rule script has analysed the navigation route.
 */
public class NavigationRouteAnalysisFinishedEvent {
}
