/*
 * Shows whether location updates are running for one load and lets the user start or stop them.
 * updateView stores the load and picks one of three states from the fine-location permission and
 * the load's flag. setState then fills in the texts, icon, button color and button action from
 * that stored load. Starting and stopping both change the load's flag, save it through the load
 * manager, start or cancel its timer in the tracking manager, log an analytics event and re-enter
 * setState, so the view switches without another updateView call. The managers are injected in
 * init and must be set before any button is pressed.
 */
package com.tordevio.app.loads

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.tracking.TrackingManager
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.util.inject.InjectingApplication
import java.text.SimpleDateFormat
import javax.inject.Inject

class LocationUpdateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val LOG_TAG = LocationUpdateView::class.java.canonicalName

    lateinit var button: Button
    lateinit var icon: ImageView
    lateinit var description: TextView
    lateinit var subText: TextView
    /**
     * Filled in by the injection in init; the click paths dereference it with !!.
     */
    @Inject
    @JvmField
    var mTrackingManager: TrackingManager? = null
    @Inject
    @JvmField
    var mLoadManager: LoadManager? = null

    var load: Load? = null

    enum class State {
        OFF,
        ENABLED,
        NEEDS_CONSENT
    }

    /**
     * The application context must be an InjectingApplication, or the cast throws; injection runs
     * before the layout is inflated.
     */
    init {
        (context.applicationContext as InjectingApplication).appComponent.inject(this)

        LinearLayout.inflate(context, R.layout.view_load_update, this)

        button = findViewById(R.id.load_update_button)
        icon = findViewById(R.id.load_update_icon)
        description = findViewById(R.id.load_update_text)
        subText = findViewById(R.id.load_update_subtext)
    }

    /**
     * Permission is checked first, so a load with updates active still shows NEEDS_CONSENT while
     * fine location is not granted.
     */
    fun updateView(l: Load) {
        load = l
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setState(State.NEEDS_CONSENT)
        } else if (l.isLocationUpdatesActive) {
            setState(State.ENABLED)
        } else {
            setState(State.OFF)
        }
    }

    fun setState(state: State) {
        val dateFormat = SimpleDateFormat("MMM dd 'at' HH:mm")
        when (state) {
            State.OFF -> {
                button.text = resources.getString(R.string.location_updates_button_start_label)
                description.text = HtmlCompat.fromHtml(resources.getString(R.string.location_updates_start_message, load?.locationUpdatesDisplayName), HtmlCompat.FROM_HTML_MODE_LEGACY)
                subText.text = resources.getString(R.string.location_updates_start_subtext)
                icon.visibility = View.GONE
                button.setOnClickListener { startTracking() }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            State.ENABLED -> {
                button.text = resources.getString(R.string.location_updates_button_stop_label)
                // A missing or zero interval is shown as 30; any other value, such as 15, is shown
                // as it is.
                val interval = when (val interval = load?.locationUpdatesInterval) {
                    null, 0 -> {
                        30
                    }
                    else -> {
                        interval
                    }
                }
                description.text = HtmlCompat.fromHtml(resources.getString(R.string.location_updates_stop_message, load?.locationUpdatesDisplayName, interval), HtmlCompat.FROM_HTML_MODE_LEGACY)
                if (load?.locationUpdatedAt == null) {
                    subText.text = resources.getString(R.string.location_updates_stop_not_sent)
                } else {
                    // The time is formatted with the pattern above in the default locale.
                    subText.text = resources.getString(R.string.location_updates_stop_subtext, dateFormat.format(load!!.locationUpdatedAt))
                }
                icon.visibility = View.VISIBLE
                // Stopping clears the flag before the load is saved, so the saved load shows
                // updates off, then cancels the timer by load id and switches the view to OFF.
                button.setOnClickListener {
                    load?.setLocationUpdatesActive(false)
                    mLoadManager!!.updateLoad(load)
                    val id = load!!.id
                    mTrackingManager!!.cancelTimer(id)
                    Analytics.logEvent(Analytics.TripPlannerEvent.LOAD_LOCATION_TRACKING_STOPPED)
                    setState(State.OFF)

                    // The location service is stopped only when no timer allowing background
                    // updates is left; if any other load still has one, the service keeps running.
                    if (mTrackingManager?.getActiveTimersWithAllowBackgroundLocationUpdatesCount() == 0) {
                        val serviceIntent = Intent(context, LocationUpdateService::class.java)
                        context.stopService(serviceIntent)
                    }
                }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            }
            State.NEEDS_CONSENT -> {
                button.text = resources.getString(R.string.location_updates_button_settings_label)
                description.text = HtmlCompat.fromHtml(resources.getString(R.string.location_updates_start_message, load?.locationUpdatesDisplayName), HtmlCompat.FROM_HTML_MODE_LEGACY)
                subText.text = resources.getString(R.string.location_updates_settings_subtext)
                icon.visibility = View.GONE
                // Opens the app's settings, where its location permission is granted. The view
                // stays in this state until updateView runs again.
                button.setOnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    context.startActivity(intent)
                }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
            }
        }
    }

    /**
     * The flag is set before updateLoad so the saved load carries it; the load and both managers
     * must be non-null, as the !! calls throw otherwise.
     */
    fun startTracking() {
        load?.setLocationUpdatesActive(true)
        mLoadManager!!.updateLoad(load)
        mTrackingManager!!.startTimer(load!!)
        Analytics.logEvent(Analytics.TripPlannerEvent.LOAD_LOCATION_TRACKING_STARTED)
        setState(State.ENABLED)
    }
}
