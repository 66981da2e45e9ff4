/*
 * Replacement for the Zonar driver SDK (com.zonarsystems.twenty20.sdk.driver): the SDK is not
 * served here. On a device the Zonar driver app answers it; this replacement reads that app's
 * content provider through the ContentResolver ({@link DriverProfileManager#CONTENT_URI}), so a
 * try or a test registers a provider to play the app. Only the members the app calls are written.
 */
package com.zonarsystems.twenty20.sdk.driver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the drivers logged in on the driver app: one row per driver, first the driver at the
 * wheel, with the columns {@link DriverProfile#COLUMN_EXTERNAL_ID} and
 * {@link DriverProfile#COLUMN_PIN}.
 */
public class DriverProfileManager {

    public static final String AUTHORITY = "com.zonarsystems.twenty20.sdk.driver";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/logged_in_drivers");

    private final Context mContext;

    public DriverProfileManager(Context context) {
        mContext = context;
    }

    /** The logged-in drivers; none when the driver app is not installed. */
    public Drivers getLoggedInDrivers() {
        List<DriverProfile> profiles = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null)) {
            if (cursor != null) {
                int externalIdColumn = cursor.getColumnIndexOrThrow(DriverProfile.COLUMN_EXTERNAL_ID);
                int pinColumn = cursor.getColumnIndexOrThrow(DriverProfile.COLUMN_PIN);
                while (cursor.moveToNext()) {
                    profiles.add(new DriverProfile(cursor.getString(externalIdColumn), cursor.getString(pinColumn)));
                }
            }
        }
        return new Drivers(profiles);
    }
}
