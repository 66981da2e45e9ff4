package com.tordevio.sdk.auth.event;

/**
 * Asks for the identity's document platform (Drive Axle) session to be verified.
 */
public class RequestDriveAxleVerifyEvent {
}
