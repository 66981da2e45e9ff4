/*
 * Two-valued state carried by InMotionEvent; UNLOCKED and LOCKED are its only values.
 */
package com.tordevio.app.inmotion;

/**
 * Whether the screens are locked because the vehicle moves.
 */
public enum InMotionState {
    UNLOCKED,
    LOCKED
}
