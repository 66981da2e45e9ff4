/*
 * Built by AuthManager.postLoginFailed from three values: the 401/403 check, the status when an
 * answer came, and the server's "error" text or null. Subscribers can tell refused credentials
 * apart from other failures.
 */
package com.tordevio.sdk.auth.event;

/**
 * Posted when a sign-in failed: a bad login when the server refused the credentials (401 or
 * 403), otherwise an error (no answer, a server fault). The message is the server's, if it gave
 * one.
 */
public class LoginFailedEvent {

    private final boolean mBadLogin;
    /**
     * Integer rather than int, so "no answer" is null instead of a made-up code.
     */
    private final Integer mNetworkResponseStatusCode;
    private final String mMessage;

    public LoginFailedEvent(boolean badLogin, Integer networkResponseStatusCode, String message) {
        mBadLogin = badLogin;
        mNetworkResponseStatusCode = networkResponseStatusCode;
        mMessage = message;
    }

    public boolean isBadLogin() {
        return mBadLogin;
    }

    /**
     * The HTTP status of the server's answer, or null when there was none.
     */
    public Integer getNetworkResponseStatusCode() {
        return mNetworkResponseStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
