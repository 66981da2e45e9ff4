/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

/**
 * Outcome of a route calculation. The stand-in gives NONE, INVALID_PARAMETERS (fewer than two
 * coordinates) or INVALID_OPERATION (the engine has not started).
 */
public enum RoutingError {
    NONE,
    INVALID_PARAMETERS,
    INVALID_OPERATION,
    NETWORK_COMMUNICATION,
    NO_CONNECTIVITY,
    INSUFFICIENT_MAP_DATA,
    VIOLATES_OPTIONS,
    GRAPH_DISCONNECTED,
    GRAPH_DISCONNECTED_CHECK_OPTIONS
}
