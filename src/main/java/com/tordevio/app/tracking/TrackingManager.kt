package com.tordevio.app.tracking

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tordevio.app.AppMode
import com.tordevio.app.Application
import com.tordevio.app.loads.LocationUpdateService
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sjl.foreground.Foreground

import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TrackingManager(application: Application) {
    val LOG_TAG = this.javaClass.canonicalName

    var application : Application
    var mLocationManager : LocationManager? = null

    @Inject
    @JvmField
    var mConversationManager : ConversationManager? = null

    @Inject
    @JvmField
    var mLoadManager : LoadManager? = null

    @Inject
    @JvmField
    var mAppMode : AppMode? = null

    var mTimers : HashMap<TimerKey, ScheduledFuture<*>?> = HashMap<TimerKey, ScheduledFuture<*>?>()

    var mThreadPool : ScheduledExecutorService? = null
    var mListener : LocationUpdateListener? = null

    protected var mBinding : Foreground.Binding? = null

    init {
        this.application = application

        // Inject dependencies
        (this.application as InjectingApplication)
                .appComponent
                .inject(this)

        mLocationManager = this.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A single thread runs every timer, so scheduled runs never overlap. They share mTimers
        // with the main thread, so the methods that use it are synchronized.
        mThreadPool = Executors.newScheduledThreadPool(1)

        val listener : Foreground.Listener = object : Foreground.Listener {
            override fun onBecameForeground() {
                Log.d(LOG_TAG, "onBecameForeground()")
            }

            override fun onBecameBackground() {
                Log.d(LOG_TAG, "onBecameBackground()")
                // Only timers for loads that allow background location updates survive going to
                // the background.
                stopBackgroundLocationUpdateTimers()
            }
        }

        mBinding = Foreground.get().addListener(listener)
    }

    fun diagnostics() {
        Log.d(LOG_TAG, "Timers running: " + mTimers.size)
    }

    @Synchronized
    fun processLocationUpdates() {
        Log.d(LOG_TAG, "processLocationUpdates()")

        // Check for any loads with updates
        val loadsWithUpdates = mLoadManager?.loadsWithUpdates
        if (loadsWithUpdates != null && loadsWithUpdates.size > 0) {
            Log.d(LOG_TAG, "Have Location updates to process...")

            for (load in loadsWithUpdates) {
                // If we have no timers, start one.
                if (mTimers.size == 0) {
                    startTimer(load)

                // Check for any timers that exist for loads that we are processing
                } else {

                    // Create a new timer key with load info
                    val serviceTimer = TimerKey(
                            load.getId(),
                            getTimerInterval(load)
                    )

                    // If we have no timer with this interval, start one in place of any other
                    if (!mTimers.containsKey(serviceTimer)) {
                        compareIntervals(load)
                    }
                }
            }
        } else {
            Log.d(LOG_TAG, "No Location updates to process")
        }
    }

    @Synchronized
    fun checkTimers(restart : Boolean) {
        Log.d(LOG_TAG, "checkTimers() : " + mTimers.size)

        if (mTimers.size > 0) {
            try {
                // Iterate over a copy, as timers may be cancelled or restarted below.
                val iter = ArrayList(mTimers.keys).iterator()

                while (iter.hasNext()) {
                    val key = iter.next()
                    val load = mLoadManager?.getLoad(key.loadReference)
                    if (load != null) {
                        // Check when the last update hit the server for this load.
                        val lastUpdate = load.locationUpdatedAt

                        if (lastUpdate != null) {
                            // Add the interval passed to it.
                            val lastUpdateTimeAdded =
                                    Date(lastUpdate.time + key.interval * getTimeIntervalMultiplier())

                            // Check if that is before now, if so we should have done an update by now.
                            val now = Date()
                            if (lastUpdateTimeAdded.before(now)) {
                                Log.d(LOG_TAG, "Timer has passed, rescheduling...")

                                // With restart, the timer is replaced, and its zero initial delay
                                // sends at once. Without it, one update is sent and the existing
                                // schedule is kept.
                                if (restart) {
                                    // If we have not had an update via the timer we should kill it
                                    // and create a new one.  It will send straight away.
                                    cancelTimer(key.loadReference)
                                    startTimer(load)
                                } else {
                                    // If we have not had an update via the timer we should send
                                    // one because we passed its time.
                                    saveLocationUpdate(load.getId())
                                }
                            }
                        }
                    } else {
                        // The load doesn't exist anymore.  Clean up our timer.
                        cancelTimer(key.loadReference)
                    }
                }
            } catch(e : Exception) {
                Log.e(LOG_TAG, "Exception in checkTimers(): ", e)
            }
        }
    }

    @Synchronized
    fun stopBackgroundLocationUpdateTimers() {
        Log.d(LOG_TAG, "stopBackgroundLocationUpdateTimers()")

        if (mTimers.size > 0) {
            // Ids are collected first because cancelTimer removes entries from mTimers, which
            // would break iteration over its keys.
            val cancelIds = ArrayList<String>()

            for (key in mTimers.keys) {
                val load = mLoadManager?.getLoad(key.loadReference)
                // Timers whose load no longer exists are left alone here; checkTimers cancels
                // those.
                if (load != null && !load.isAllowBackgroundLocationUpdates) {
                    cancelIds.add(key.loadReference)
                }
            }

            // Cancel timers for loads that don't allow background location updates
            for (loadReference in cancelIds) {
                cancelTimer(loadReference)
            }
        }
    }

    fun saveLocationUpdate(loadReference : String) {
        Log.i(LOG_TAG, "saveLocationUpdate(): " + loadReference)
        // The load is re-read by id on every run, so each timer sees the current enabled flags and
        // interval.
        val load = mLoadManager!!.getLoad(loadReference)

        // If we have a load for this, get its location...
        if (load != null && load.isLocationUpdatesEnabled && load.isLocationUpdatesActive) {
            // Check if the interval has changed on the load, so we can reschedule if required.
            compareIntervals(load)

            // Give us the last best location.
            var location: JsonElement? = null
            var error: String? = null

            // Check permission.
            if (ContextCompat.checkSelfPermission(
                    application,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                val lastKnownLocation = mLocationManager!!.getLastKnownLocation(getLocationProvider())

                // A missing fix, a mock fix or a missing permission still produces an update. It
                // carries the Error name in place of a location.
                if (lastKnownLocation == null) {
                    error = Error.UNKNOWN.name
                } else if (lastKnownLocation.isFromMockProvider) {
                    error = Error.MOCK_LOCATION.name
                } else {
                    // Add location details so we can pass them on with the update
                    location = JsonObject()
                    val locationDetails = JsonObject()
                    locationDetails.add(
                            "latitude",
                            JsonPrimitive(lastKnownLocation.latitude))
                    locationDetails.add(
                            "longitude",
                            JsonPrimitive(lastKnownLocation.longitude))
                    location.add("location", locationDetails)

                    location.add("accuracy", JsonPrimitive(lastKnownLocation.accuracy))
                }
            } else {
                error = Error.PERMISSION_DENIED.name
            }

            // Do the creation and saving of the location update async, not blocking the UI.
            doAsync {
                val update = mConversationManager!!.createLocationUpdate(loadReference, location, error)
                Log.d(LOG_TAG, "new location: " + update.toString())
                mConversationManager!!.saveLocationUpdate(update)

                // We saved it, so update our load with the current time.
                load.locationUpdatedAt = Date()
                mLoadManager!!.updateLoad(load)

                // Sync and the event post run on the main thread, only after the save finished.
                uiThread {
                    Log.d(LOG_TAG, "Finished saving location update")

                    // Sync data
                    mConversationManager!!.sync(true)
                    EventBus
                            .getDefault()
                            .post(
                                    SynchronizeEndedEvent())
                }
            }
        } else {
            // We don't have the load anymore or it is no longer
            // location enabled.  Cancel its timer.
            cancelTimer(loadReference)
        }
    }

    @Synchronized
    fun startTimer(load : Load) {
        val interval = getTimerInterval(load)

        Log.d(LOG_TAG, "Start timer with interval: " + interval + " for " + load.getId())

        // Checked before the put below, so location updates start only when the first timer goes
        // into an empty map.
        if (mTimers.size == 0) {
            startLocationUpdates()
        }

        // Runnable that will send the location for this load to the server and then update the
        // relevant load info so we know when it is due for an update.
        val runnable = LocationUpdateRunnable(load)

        // Schedule the runnable and store it under a timer key so we can search for it later
        val timer : ScheduledFuture<*>? = mThreadPool?.scheduleWithFixedDelay(
                runnable,
                0,
                interval,
                getTimerTimeUnit()
        )
        // The zero initial delay makes the first update run at once. Later runs start one interval
        // after the previous run ends.
        mTimers.put(TimerKey(load.getId(), interval), timer)

        // Check if the load has background location enabled
        if (load.isAllowBackgroundLocationUpdates) {

            val intent = Intent(application, LocationUpdateService::class.java)

            // The service gets the timer's interval as a string.
            intent.putExtra("loadName", load.getLocationUpdatesDisplayName())
            intent.putExtra("interval", interval.toString())

            // Start our background service
            ContextCompat.startForegroundService(application, intent)
        }
    }

    @Synchronized
    fun cancelTimer(loadReference: String) {
        // Remove the timer from our list so we don't create it again.
        Log.d(LOG_TAG, "Cancel timer for: " + loadReference)

        val timerKey = getTimerKeyForLoadReference(loadReference)
        // The timer is removed before the size check, so cancelling the last timer also stops
        // location updates. The future is cancelled with interruption.
        val timer = if (timerKey == null) null else mTimers.remove(timerKey)

        // Stop the location updates if we have no timers
        if (mTimers.size == 0) {
            stopLocationUpdates()
        }

        timer?.cancel(true)
    }

    @Synchronized
    fun getActiveTimersWithAllowBackgroundLocationUpdatesCount(): Int {
        var count = 0

        // Count the timers whose loads allow background location updates
        if (mTimers.size > 0) {
            val iter = mTimers.keys.iterator()

            while (iter.hasNext()) {
                val load = mLoadManager?.getLoad(iter.next().loadReference)
                // A null flag counts as not allowed.
                if (load != null && load.isAllowBackgroundLocationUpdates() != null && load.isAllowBackgroundLocationUpdates()) {
                    count++
                }
            }
        }

        return count
    }

    private fun startLocationUpdates() {
        Log.d(LOG_TAG, "startLocationUpdates()")
        mListener = LocationUpdateListener()

        // Check for permission.
        if (ActivityCompat.checkSelfPermission(
                        application,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Fixes are delivered to LocationReceiver through the PendingIntent. The minimum time
            // is 5 minutes (5 seconds in TEST), and there is no distance filter. This always uses
            // the network provider, whatever getLocationProvider returns.
            mLocationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    5L * getTimeIntervalMultiplier(),
                    0f,
                    getPendingIntent()
            )
        } else {
            Log.w(LOG_TAG, "Don't have permission to start location updates")
        }
    }

    /**
     * Registering and removing must build an identical PendingIntent, with the same receiver and
     * request code, so removeUpdates matches the registration. FLAG_UPDATE_CURRENT reuses the
     * existing one.
     */
    private fun getPendingIntent() : PendingIntent {
        val intent = Intent(application, LocationReceiver::class.java)
        return PendingIntent.getBroadcast(
                application,
                1876,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun stopLocationUpdates() {
        Log.d(LOG_TAG, "stopLocationUpdates()")
        // mListener is set in startLocationUpdates and never cleared, so this skips only when
        // updates were never started.
        if (mListener != null && mLocationManager != null) {
            mLocationManager?.removeUpdates(getPendingIntent())
        }
    }

    @Synchronized
    fun cancelAllTimers() {
        for(timer in mTimers.values) {
            timer?.cancel(true)
        }
        mTimers.clear()
    }

    /**
     * If the load has no timer or its interval changed, the old timer is cancelled and a new one
     * is started. Its first run is immediate and calls saveLocationUpdate again.
     */
    @Synchronized
    fun compareIntervals(load: Load) {
        val key = getTimerKeyForLoadReference(load.getId())

        val loadInterval = getTimerInterval(load)
        val scheduledInterval = key?.interval
        Log.d(LOG_TAG, "Intervals: " + loadInterval + ", scheduled interval: " + scheduledInterval)

        if (scheduledInterval == null || loadInterval != scheduledInterval) {
            Log.d(LOG_TAG, "Timer interval has changed on load, reschduling...")
            val timer = if (key == null) null else mTimers.remove(key)

            if (timer != null) {
                timer.cancel(true)
            }
            startTimer(load)
        }
    }

    @Synchronized
    fun getTimerKeyForLoadReference(loadReference : String) : TimerKey? {
        for (key in mTimers.keys) {
            if (key.loadReference == loadReference) {
                return key
            }
        }

        return null
    }

    fun destroy() {
        Log.d(LOG_TAG, "destroy()")

        cancelAllTimers()
        stopLocationUpdates()
        // Detaches the foreground listener so backgrounding no longer touches this instance.
        mBinding!!.unbind()
    }

    /**
     * Must agree with getTimerTimeUnit: 1000 ms per SECOND in TEST, 60000 ms per MINUTE otherwise.
     * Timers are scheduled in that unit but compared in milliseconds.
     */
    private fun getTimeIntervalMultiplier() : Int {
        if (mAppMode == AppMode.TEST) {
            return 1000
        }

        return 60 * 1000
    }

    // A null or 0 interval becomes 30, for the timer and the background service alike.
    private fun getTimerInterval(load : Load) : Long {
        val interval = load.getLocationUpdatesInterval()
        return if (interval == null || interval == 0) 30L else interval.toLong()
    }

    private fun getTimerTimeUnit(): TimeUnit {
        if (mAppMode == AppMode.TEST) {
            return TimeUnit.SECONDS
        }

        return TimeUnit.MINUTES
    }

    // If we are in TEST mode, we use the GPS provider.
    private fun getLocationProvider(): String {
        // In TEST the last GPS fix is read, though requested updates still come from the network
        // provider.
        if (mAppMode == AppMode.TEST) {
            return LocationManager.GPS_PROVIDER
        }
        return LocationManager.NETWORK_PROVIDER
    }

    enum class Error {
        UNKNOWN, PERMISSION_DENIED, MOCK_LOCATION
    }

    /**
     * Equality and hash cover both the load reference and the interval, so a key with an old
     * interval never matches one built from a new interval. Lookups by load alone must go through
     * getTimerKeyForLoadReference.
     */
    inner class TimerKey(var loadReference : String, var interval : Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TimerKey

            if (loadReference != other.loadReference) return false
            if (interval != other.interval) return false

            return true
        }

        override fun hashCode(): Int {
            var result = loadReference.hashCode()
            result = 31 * result + interval.hashCode()
            return result
        }
    }

    inner class LocationUpdateRunnable(var load : Load) : Runnable {
        override fun run() {
            Log.d(LOG_TAG, "LocationUpdateRunnable run()")
            saveLocationUpdate(load.getId())
        }
    }

    inner class LocationUpdateListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d(LOG_TAG, "onLocationChanged(): " + location?.latitude + ", " + location?.longitude)

            // For each load we have check when we last did an update, if its interval
            // has passed, send one.
            checkTimers(false)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d(LOG_TAG, "onStatusChanged: " + provider)
        }

        override fun onProviderEnabled(provider: String) {
            Log.d(LOG_TAG, "onProviderEnabled(): " + provider)
        }

        override fun onProviderDisabled(provider: String) {
            Log.d(LOG_TAG, "onProviderDisabled(): " + provider)
        }
    }
}
