/*
 * Bridges the core's screen events to DriveScreenActivity. showScreen starts a new activity
 * carrying the event JSON, while updateScreen and hideScreen send in-process broadcasts with the
 * same extra, which each open screen filters by its frame name.
 */
package com.pridatra;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridatra.providers.UiProvider;

/**
 * The default UI provider: shows each screen of the core in a DriveScreenActivity and tells the
 * open screen of updates and hides through local broadcasts.
 */
public class AndroidUiProvider extends UiProvider {
    static final String ACTION_SCREEN_UPDATE = "com.pridatra.screen.update";
    static final String ACTION_SCREEN_HIDE = "com.pridatra.screen.hide";
    static final String EXTRA_UI_EVENT = "uiEvent";

    private final Context mContext;

    public AndroidUiProvider(Context context) {
        // Keeping the application context means the provider never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void showScreen(String evt) {
        Intent intent = new Intent(mContext, DriveScreenActivity.class)
                .putExtra(EXTRA_UI_EVENT, evt)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void updateScreen(String evt) {
        broadcast(ACTION_SCREEN_UPDATE, evt);
    }

    @Override
    public void hideScreen(String evt) {
        broadcast(ACTION_SCREEN_HIDE, evt);
    }

    private void broadcast(String action, String evt) {
        // A screen that was never shown has no last event to replay.
        if (evt != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action).putExtra(EXTRA_UI_EVENT, evt));
        }
    }
}
