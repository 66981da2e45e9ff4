/*
 * Replacement for the Zonar driver SDK (com.zonarsystems.twenty20.sdk.driver): the SDK is not
 * served here. On a device the Zonar driver app answers it; this replacement reads that app's
 * content provider through the ContentResolver ({@link DriverProfileManager#CONTENT_URI}), so a
 * try or a test registers a provider to play the app. Only the members the app calls are written.
 */
package com.zonarsystems.twenty20.sdk.driver;

/**
 * A driver logged in on the driver app: the driver's external id and PIN.
 */
public class DriverProfile {

    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_PIN = "pin";

    private final String mExternalId;
    private final String mPin;

    DriverProfile(String externalId, String pin) {
        mExternalId = externalId;
        mPin = pin;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public String getPin() {
        return mPin;
    }

    /** Names the driver; the PIN stays out of logs. */
    @Override
    public String toString() {
        return "DriverProfile{externalId=" + mExternalId + "}";
    }
}
