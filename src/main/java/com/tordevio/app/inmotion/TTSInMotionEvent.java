package com.tordevio.app.inmotion;

/**
 * A message to be spoken to the driver (from a push message's {@code tts}).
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
