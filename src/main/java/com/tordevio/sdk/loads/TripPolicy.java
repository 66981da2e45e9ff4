/*
 * Holds one boxed flag with only a getter, so null, meaning the data did not set it, stays
 * distinct from false.
 */
package com.tordevio.sdk.loads;

/**
 * A policy a trip plan is checked against; a violation of it may be muted by the driver.
 */
public class TripPolicy {

    private Boolean muteReasonRequired;

    /**
     * Whether muting a violation needs a reason from the driver.
     */
    public Boolean getMuteReasonRequired() {
        return muteReasonRequired;
    }
}
