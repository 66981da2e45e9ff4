/*
 * Immutable carrier of one InMotionState, set at construction and read back through getState.
 */
package com.tordevio.app.inmotion;

/**
 * Posted when the in-motion lock changes.
 */
public class InMotionEvent {

    private final InMotionState mState;

    public InMotionEvent(InMotionState state) {
        mState = state;
    }

    public InMotionState getState() {
        return mState;
    }
}
