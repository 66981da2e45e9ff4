/*
 * Immutable carrier of one message string, fixed at construction and read back through getMessage.
 */
package com.tordevio.app.inmotion;

/**
 * A message to be spoken to the driver while driving.
 */
public class TTSInMotionEvent {

    private final String mMessage;

    public TTSInMotionEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
