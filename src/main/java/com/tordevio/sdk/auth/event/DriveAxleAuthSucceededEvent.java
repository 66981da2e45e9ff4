/*
 * AuthManager posts it only after storing the new token, so the identity already carries it.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when the identity got its document platform (Drive Axle) session.
 */
public class DriveAxleAuthSucceededEvent extends AuthenticationEvent {

    public DriveAxleAuthSucceededEvent(Authentication authentication) {
        super(authentication);
    }
}
