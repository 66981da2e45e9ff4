/*
 * The app settings the SDK reads: two server base addresses, the client key and the app version
 * string.
 */
package com.tordevio.sdk.util;

/**
 * The app's settings that the SDK reads: the server it talks to, its client key and version.
 */
public interface IConfig {

    String getBaseUrl();

    String getDriveAxleBaseUrl();

    String getClientKey();

    String getAppVersion();
}
