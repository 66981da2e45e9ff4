package com.tordevio.sdk.auth.event;

/**
 * Posted when the config could not be had: a 4xx answer, or every retry failed.
 */
public class AppConfigFailedEvent {
}
