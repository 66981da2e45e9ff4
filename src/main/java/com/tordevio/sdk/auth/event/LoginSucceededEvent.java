/*
 * Posted for a regular credential sign-in and for a Drive Axle ticket sign-in.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when a sign-in (password, ticket or provider credentials) gave an identity.
 */
public class LoginSucceededEvent extends AuthenticationEvent {

    public LoginSucceededEvent(Authentication authentication) {
        super(authentication);
    }
}
