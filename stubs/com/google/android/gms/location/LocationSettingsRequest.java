/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The location requests whose settings are to be checked.
 */
public class LocationSettingsRequest {

    final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = Collections.unmodifiableList(requests);
    }

    /** Builds a settings request. */
    public static class Builder {

        private final List<LocationRequest> mRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mRequests));
        }
    }
}
