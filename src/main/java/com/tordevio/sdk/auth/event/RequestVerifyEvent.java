package com.tordevio.sdk.auth.event;

/**
 * Asks for the stored identity to be verified with the server (e.g. after a new push token).
 */
public class RequestVerifyEvent {
}
