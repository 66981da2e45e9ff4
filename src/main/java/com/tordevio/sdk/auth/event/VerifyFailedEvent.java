/*
 * Carries only the flag from AuthManager.isBadLogin, with no status or message, unlike
 * LoginFailedEvent.
 */
package com.tordevio.sdk.auth.event;

/**
 * Posted when verifying the identity failed: a bad login when the server rejected its token (401
 * or 403), otherwise an error that leaves the session as it is.
 */
public class VerifyFailedEvent {

    private final boolean mBadLogin;

    public VerifyFailedEvent(boolean badLogin) {
        mBadLogin = badLogin;
    }

    public boolean isBadLogin() {
        return mBadLogin;
    }
}
