/*
 * Started service that promotes itself to the foreground with the navigation notification on each
 * start command. It listens on the EventBus until a StopServiceEvent arrives, then leaves the
 * foreground, removes the notification and stops.
 */
package com.tordevio.app.navigation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tordevio.app.R;
import com.tordevio.app.navigation.event.StopServiceEvent;

import de.greenrobot.event.EventBus;

/**
 * Keeps the app in the foreground while guidance runs; stops on StopServiceEvent.
 */
public class NavigationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NavigationNotification.NOTIFICATION_ID,
                NavigationNotification.build(this, getString(R.string.start_navigation)));
        // onStartCommand can run again on a running service, and registering twice would throw,
        // hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return START_NOT_STICKY;
    }

    public void onEventMainThread(StopServiceEvent event) {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
