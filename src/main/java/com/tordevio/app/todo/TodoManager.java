/*
 * Points ServerListManager at the to-do endpoint and passes the config, session and request queue
 * through; fetching and holding the items are left to the parent.
 */
package com.tordevio.app.todo;

import com.android.volley.RequestQueue;
import com.tordevio.app.ServerListManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

/**
 * Keeps the signed-in driver's to-do items (each with its "title"), fetched from the server.
 */
public class TodoManager extends ServerListManager {

    public TodoManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        super(config, sessionManager, requestQueue, "/todos");
    }
}
