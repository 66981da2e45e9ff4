/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * A postal address, read from text of the form "number street, city, state postal code,
 * country"; parts that are missing are null.
 */
public class Address {

    private String mHouseNumber;
    private String mStreet;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mCountryCode;

    Address(String text) {
        String[] parts = text.split(",");
        String first = parts[0].trim();
        int space = first.indexOf(' ');
        if (space > 0 && first.substring(0, space).matches("\\d+[A-Za-z]?")) {
            mHouseNumber = first.substring(0, space);
            mStreet = first.substring(space + 1).trim();
        } else {
            mStreet = first;
        }
        if (parts.length > 1) {
            mCity = parts[1].trim();
        }
        if (parts.length > 2) {
            for (String token : parts[2].trim().split("\\s+")) {
                if (token.matches("\\d[\\d-]*")) {
                    mPostalCode = token;
                } else if (mState == null) {
                    mState = token;
                }
            }
        }
        if (parts.length > 3) {
            mCountryCode = parts[3].trim();
        }
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    /**
     * This stub returns the same token as getState, whereas the SDK keeps the state code apart
     * from the state name.
     */
    public String getStateCode() {
        return mState;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
