/*
 * On each broadcast, injects the TrackingManager into this receiver and then has it check its
 * timers with false.
 */
package com.tordevio.app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.sdk.util.inject.InjectingApplication;

import javax.inject.Inject;

/**
 * Receives the location fixes TrackingManager requested and sends the updates whose interval has
 * passed.
 */
public class LocationReceiver extends BroadcastReceiver {
  private static final String LOG_TAG = LocationReceiver.class.getName();

  @Inject
  TrackingManager mTrackingManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(LOG_TAG, "onReceive()");
    ((InjectingApplication) context.getApplicationContext()).getAppComponent().inject(this);
    mTrackingManager.checkTimers(false);
  }
}
