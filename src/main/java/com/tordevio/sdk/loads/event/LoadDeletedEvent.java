/*
 * Holds the removed load's number, the string LoadManager keys loads by through getId, fixed at
 * construction.
 */
package com.tordevio.sdk.loads.event;

/**
 * Posted when a synchronize has removed a load that the server no longer sends.
 */
public class LoadDeletedEvent {

    private final String mLoadNumber;

    public LoadDeletedEvent(String loadNumber) {
        mLoadNumber = loadNumber;
    }

    public String getLoadNumber() {
        return mLoadNumber;
    }
}
