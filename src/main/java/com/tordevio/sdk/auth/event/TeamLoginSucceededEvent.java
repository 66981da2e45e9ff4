/*
 * AuthManager posts this instead of LoginSucceededEvent when login is called with teamLogin true.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when a team driver's sign-in gave an identity; the session's own identity stays.
 */
public class TeamLoginSucceededEvent extends AuthenticationEvent {

    public TeamLoginSucceededEvent(Authentication authentication) {
        super(authentication);
    }
}
