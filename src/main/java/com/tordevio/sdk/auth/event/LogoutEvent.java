/*
 * Immutable request. The constructors chain, so the defaults are no message and opening the login
 * screen: new LogoutEvent() equals LogoutEvent(null, true).
 */
package com.tordevio.sdk.auth.event;

/**
 * Asks for the session to end: everything is cleared and, unless told otherwise, the login
 * screen opens, showing the message if there is one.
 */
public class LogoutEvent {

    private final String mMessage;
    private final boolean mStartLogin;

    public LogoutEvent() {
        this(null);
    }

    public LogoutEvent(String message) {
        this(message, true);
    }

    public LogoutEvent(String message, boolean startLogin) {
        mMessage = message;
        mStartLogin = startLogin;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getStartLogin() {
        return mStartLogin;
    }
}
