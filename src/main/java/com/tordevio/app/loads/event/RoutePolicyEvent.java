/*
 * Immutable event that pairs how a route log upload ended with the trip policy results it
 * returned, both read back through getters.
 */
package com.tordevio.app.loads.event;

import com.tordevio.app.routing.TripPolicyResult;

import java.util.List;

/**
 * Posted when a route log upload ends: its outcome and the trip policy results it answered with.
 */
public class RoutePolicyEvent {

    /** How the upload ended. */
    public enum Status {
        SUCCESS,
        NETWORK_FAILURE,
        SERVER_FAILURE
    }

    private final Status mStatus;
    /**
     * Stored by reference as given, not copied; the code never replaces it with an empty list.
     */
    private final List<TripPolicyResult> mResults;

    public RoutePolicyEvent(Status status, List<TripPolicyResult> results) {
        mStatus = status;
        mResults = results;
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<TripPolicyResult> getResults() {
        return mResults;
    }
}
