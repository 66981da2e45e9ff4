/*
 * One snapshot of HOS clocks: the line items, plus a state that starts as PENDING until marked
 * CURRENT or FAILED.
 */
package com.tordevio.app.inmotion;

import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

/**
 * The driver's hours-of-service clocks and whether they are current.
 */
public class HOSInfo {

    public enum State {
        PENDING,
        CURRENT,
        FAILED
    }

    /**
     * Public and unset by default, so it may be null.
     */
    public List<LineItem> hosItems;
    protected State mState = State.PENDING;

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }
}
