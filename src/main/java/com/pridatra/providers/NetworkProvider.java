/*
 * The one HTTP hook the core needs; implementations supply the transport and report the result
 * through the AddReplResponse callback passed in.
 */
package com.pridatra.providers;

import com.pridatra.AbstractDriveManager;

/**
 * Makes the drive core's HTTP calls: posts a replicate body to the server with the entity's
 * credentials, off the caller's thread, and hands the answer to the callback.
 */
public interface NetworkProvider {
    void postAsync(String url, String body, String credentialId, String token, AbstractDriveManager.AddReplResponse callback);
}
