/*
 * Replacement for the Zonar driver SDK (com.zonarsystems.twenty20.sdk.driver): the SDK is not
 * served here. On a device the Zonar driver app answers it; this replacement reads that app's
 * content provider through the ContentResolver ({@link DriverProfileManager#CONTENT_URI}), so a
 * try or a test registers a provider to play the app. Only the members the app calls are written.
 */
package com.zonarsystems.twenty20.sdk.driver;

import java.util.List;

/**
 * The drivers logged in on the driver app.
 */
public class Drivers {

    private final List<DriverProfile> mProfiles;

    Drivers(List<DriverProfile> profiles) {
        mProfiles = profiles;
    }

    /** The driver at the wheel, or null when nobody is logged in. */
    public DriverProfile getDriver() {
        return mProfiles.isEmpty() ? null : mProfiles.get(0);
    }
}
