/*
 * Computes the sun's elevation from a Unix time in milliseconds and a position in degrees, stores
 * DAY or NIGHT in the public mState and returns it; mState keeps the last result between calls.
 */
package com.tordevio.app.navigation;

/**
 * Tells day from night at a place and time from the sun's elevation (day while the sun's upper
 * edge is above the horizon).
 */
public class TwilightCalculator {
    public static final int DAY = 0;
    public static final int NIGHT = 1;

    /** The state of the last calculation: DAY or NIGHT. */
    public int mState = DAY;

    public int calculateTwilight(long time, double latitude, double longitude) {
        // Days since the J2000 epoch (2000-01-01 12:00 UTC)
        double n = time / 86400000.0 - 10957.5;
        // n is 0 at the epoch: 946728000000 ms divided by 86400000 gives 10957.5.
        double m = Math.toRadians(357.5291 + 0.98560028 * n);
        double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians(Math.toDegrees(m) + center + 282.9372);
        double obliquity = Math.toRadians(23.44);
        double declination = Math.asin(Math.sin(lambda) * Math.sin(obliquity));
        double rightAscension = Math.atan2(Math.sin(lambda) * Math.cos(obliquity), Math.cos(lambda));
        // The hour angle comes from the time and longitude minus the right ascension; together
        // with latitude and declination it fixes the elevation below.
        double hourAngle = Math.toRadians(280.16 + 360.9856235 * n + longitude) - rightAscension;
        double lat = Math.toRadians(latitude);
        double elevation = Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle));
        mState = Math.toDegrees(elevation) > -0.833 ? DAY : NIGHT;
        return mState;
    }
}
