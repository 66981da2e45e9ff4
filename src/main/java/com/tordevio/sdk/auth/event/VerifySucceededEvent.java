/*
 * The identity is the server's new object, with the earlier Drive Axle token copied in.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when the server confirmed the stored identity and sent it anew.
 */
public class VerifySucceededEvent extends AuthenticationEvent {

    public VerifySucceededEvent(Authentication authentication) {
        super(authentication);
    }
}
