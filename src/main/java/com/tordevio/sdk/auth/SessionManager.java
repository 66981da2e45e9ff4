/*
 * A single mutable slot with no locking or notification. Readers see whatever was set last, and
 * setting null makes isAuthenticated false.
 */
package com.tordevio.sdk.auth;

/**
 * Holds the current session's authentication, which the managers read their token from.
 */
public class SessionManager {

    private Authentication mAuthentication;

    public Authentication getAuthentication() {
        return mAuthentication;
    }

    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
    }

    public boolean isAuthenticated() {
        return mAuthentication != null;
    }
}
