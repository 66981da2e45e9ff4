/*
 * Adapts the Google Play services fused location provider to the HERE SDK LocationDataSource
 * contract. The constructor builds a high-accuracy request, starts an asynchronous settings check
 * whose outcome is only logged, and creates one callback that stores each newest fix and passes it
 * to onLocationUpdated tagged as GPS_NETWORK. start() and stop() register and remove that same
 * callback instance with the fused client, while the getters report the stored status and the last
 * stored fix.
 */
package com.tordevio.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;

public class FusedLocationDataSource extends LocationDataSource {
  private static final String LOG_TAG = FusedLocationDataSource.class.getName();

  protected Context mContext;
  protected LocationRequest mLocationRequest;
  protected LocationCallback mLocationCallback;
  /**
   * Returned by both getGpsStatus and getNetworkStatus; it starts as the ordinal of AVAILABLE and
   * no code in this class assigns it again.
   */
  protected int mLastStatus = PositioningManager.LocationStatus.AVAILABLE.ordinal();
  /**
   * Stays null until the first location result arrives, so getLastKnownLocation can return null
   * before then.
   */
  protected Location mLastLocation;
  protected boolean mUpdatesEnabled;
  private FusedLocationProviderClient mLocationClient;
  private static final int GPS_UPDATE_INTERVAL = 5 * 1000;


  public FusedLocationDataSource(Context context) {
    super();

    mContext = context;

    mLocationRequest = LocationRequest.create();
    // Interval and fastest interval are both 1000 ms, so updates are requested about once per
    // second.
    mLocationRequest.setInterval(1000);
    mLocationRequest.setFastestInterval(1000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(mLocationRequest);

    SettingsClient client = LocationServices.getSettingsClient(mContext);
    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

    task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
      @Override
      public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        Log.d(LOG_TAG, "onSuccess()");
      }
    });

    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Log.d(LOG_TAG, "onFailure()");
      }
    });

    mLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

    // Built once and kept in a field because removeLocationUpdates in stop() matches by callback
    // instance; a new callback there would not cancel the one registered in start().
    mLocationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        // A result can batch several fixes; only the most recent one is stored and forwarded.
        mLastLocation = locationResult.getLastLocation();
        onLocationUpdated(PositioningManager.LocationMethod.GPS_NETWORK, mLastLocation);
      }
    };
  }

  @SuppressLint("MissingPermission")
  @Override
  public boolean start(PositioningManager.LocationMethod method) {
    Log.d(LOG_TAG, "start()");
    mUpdatesEnabled = true;
    // A null Looper makes the client deliver callbacks on the calling thread's Looper.
    mLocationClient.requestLocationUpdates(mLocationRequest,
        mLocationCallback,
        null);
    // Reports success straight away; the Task returned by requestLocationUpdates is not observed.
    return true;
  }

  @Override
  public void stop() {
    Log.d(LOG_TAG, "stop()");
    mUpdatesEnabled = false;
    mLocationClient.removeLocationUpdates(mLocationCallback);
  }

  @Override
  public int getGpsStatus() {
    return mLastStatus;
  }

  @Override
  public int getNetworkStatus() {
    return mLastStatus;
  }

  @Override
  public int getIndoorStatus() {
    return 0;
  }

  @Override
  public Location getLastKnownLocation() {
    return mLastLocation;
  }
}
