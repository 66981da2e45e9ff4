/*
 * Relays a broadcast to the event bus: every receipt posts a PausePridatraEvent on the default
 * EventBus and ignores the intent's contents, so a subscriber carries out the stop.
 */
package com.tordevio.app.pridatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.app.pridatra.event.PausePridatraEvent;

import de.greenrobot.event.EventBus;

/**
 * The notification's stop action: asks the drive service to stop its manager.
 */
public class CancelPridatraReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new PausePridatraEvent());
    }
}
