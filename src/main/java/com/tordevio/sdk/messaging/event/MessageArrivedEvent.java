package com.tordevio.sdk.messaging.event;

/**
 * Posted when a push tells of new messages, so the inbox count and lists are refreshed.
 */
public class MessageArrivedEvent {
}
