/*
 * Relays each broadcast it receives as a PridatraDashboardEvent on the default EventBus, whatever
 * the intent carries, so the subscriber decides how to open the dashboard.
 */
package com.tordevio.app.pridatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.app.pridatra.event.PridatraDashboardEvent;

import de.greenrobot.event.EventBus;

/**
 * A tap on the drive service's notification: asks the service for the engine's dashboard.
 */
public class PridatraDashboardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new PridatraDashboardEvent());
    }
}
