/*
 * Runs as a started foreground service with one ongoing notification whose text is built from the
 * loadName and interval extras of the start intent. Each start posts the notification again under
 * the same id, so it replaces the old one instead of adding another, and the service asks the
 * system to restart it after it is killed.
 */
package com.tordevio.app.loads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tordevio.app.R;

/**
 * Keeps the app running in the foreground while a load's location updates may go on in the
 * background; its notification names the load's recipient and the interval.
 */
public class LocationUpdateService extends Service {
  private static final String LOG_TAG = LocationUpdateService.class.getName();

  private static final String CHANNEL_ID = "location_updates";
  private static final int NOTIFICATION_ID = 1877;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(LOG_TAG, "onStartCommand()");
    // START_STICKY lets the system restart the service with a null intent, so both extras fall
    // back to null.
    String loadName = intent != null ? intent.getStringExtra("loadName") : null;
    String interval = intent != null ? intent.getStringExtra("interval") : null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
    startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(getString(R.string.location_updates_stop_message, loadName,
            interval != null ? Integer.parseInt(interval) : 30))
        .setOngoing(true)
        .build());
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only ever started.
    return null;
  }
}
