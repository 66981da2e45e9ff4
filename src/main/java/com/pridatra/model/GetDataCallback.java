/*
 * Single-method callback that carries the requested data's type and its payload as text.
 */
package com.pridatra.model;

/**
 * Receives the core's answer to a DriveManager.getData request.
 */
public interface GetDataCallback {
    void onDataReady(String dataType, String dataPayload);
}
