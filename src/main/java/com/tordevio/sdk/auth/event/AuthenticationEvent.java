/*
 * Shared base for the sign-in events, so subscribers read the identity the same way. It holds the
 * object itself, so later changes to that Authentication show through.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * An event that carries the identity a sign-in step produced.
 */
public abstract class AuthenticationEvent {

    private final Authentication mAuthentication;

    protected AuthenticationEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
