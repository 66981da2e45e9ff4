/*
 * Strips a one-time login ticket out of the launch intent and clears the WebView cookies of the
 * previous web sign-in. The caller passes the activity together with the intent to read; the same
 * intent, emptied of its ticket, is set back on the activity.
 */
package com.tordevio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

/**
 * Reads the one-time Drive Axle login ticket that another app or a link hands to the launch
 * intent, and drops the web sign-in of a previous Drive Axle session.
 */
public class LoginTicketHandler {

    private static final String LOG_TAG = LoginTicketHandler.class.getName();
    public static final String ARG_TICKET = "ticket";

    /**
     * The ticket of the intent (extra or link parameter "ticket"), or null. It is taken out of the
     * intent, so a recreated screen does not sign in with a used ticket again.
     */
    public static String handleTicket(Activity activity, Intent intent) {
        if (intent == null) {
            return null;
        }
        String ticket = intent.getStringExtra(ARG_TICKET);
        Uri data = intent.getData();
        // The extra wins over the link. A link is read only when it is hierarchical, because
        // getQueryParameter throws on an opaque URI. For example, a link whose query holds
        // ticket=abc yields "abc".
        if (ticket == null && data != null && data.isHierarchical()) {
            ticket = data.getQueryParameter(ARG_TICKET);
        }
        intent.removeExtra(ARG_TICKET);
        // The whole data URI is dropped, not only its ticket parameter.
        intent.setData(null);
        activity.setIntent(intent);
        return ticket;
    }

    /**
     * The Drive Axle pages keep their sign-in in cookies; a new sign-in drops the old one.
     */
    public static void clearOldDriveAxleAuth(Context context) {
        // Passing null means no callback, so the removal runs asynchronously; flush then writes
        // the cookie store to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
