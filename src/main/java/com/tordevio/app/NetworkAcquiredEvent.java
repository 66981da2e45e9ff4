package com.tordevio.app;

/**
 * Posted when the device regains a network connection.
 */
public class NetworkAcquiredEvent {
}
