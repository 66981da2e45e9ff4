/*
 * Default sink for core exceptions, which logs type and message on one line; subclasses override
 * receiveException.
 */
package com.pridatra.providers;

import com.pridatra.DriveException;
import com.pridatra.internal.Log;

/**
 * Receives the exceptions the drive core raises. The default receiver logs them; hosts override
 * receiveException to react.
 */
public class ExceptionReceiver {
    private static final String LOG_TAG = "ExceptionReceiver";

    public void receiveException(DriveException e) {
        // A null message is logged as the text "null", because string concatenation renders it
        // that way.
        Log.exception(LOG_TAG, e.getExceptionType() + ": " + e.getMessage());
    }
}
