/*
 * Carries the identity that was verified; the verify answer does not change it.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Posted when the document platform (Drive Axle) confirmed the identity's session.
 */
public class DriveAxleVerifySucceededEvent extends AuthenticationEvent {

    public DriveAxleVerifySucceededEvent(Authentication authentication) {
        super(authentication);
    }
}
