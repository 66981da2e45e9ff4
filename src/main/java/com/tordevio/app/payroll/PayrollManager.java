/*
 * Points the shared ServerListManager logic at the paychecks endpoint and passes the config,
 * session and request queue through unchanged; fetching and holding the items are left to the
 * parent.
 */
package com.tordevio.app.payroll;

import com.android.volley.RequestQueue;
import com.tordevio.app.ServerListManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

/**
 * Keeps the signed-in driver's paychecks (each a "title" and its "line_items"), fetched from the
 * server.
 */
public class PayrollManager extends ServerListManager {

    public PayrollManager(IConfig config, SessionManager sessionManager, RequestQueue requestQueue) {
        super(config, sessionManager, requestQueue, "/paychecks");
    }
}
