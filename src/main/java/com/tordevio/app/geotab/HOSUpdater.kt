/*
 * Shows hours-of-service clock cards in a container and rewrites their values every 10 seconds
 * while active. start() registers for driver status callbacks, builds the cards from the
 * detector's current HOS, runs a first refresh and stops the HOS service if it was running. Each
 * updateStatus() callback rebuilds the cards through showItems(), while refresh() only rewrites
 * value text in place and reschedules itself on the handler. finish() cancels the pending refresh,
 * unregisters and restarts the service only if start() stopped it, so it must follow start().
 */
package com.tordevio.app.geotab

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tordevio.app.Application
import com.tordevio.app.R
import com.tordevio.app.geotab.event.RequestClocksEvent
import com.tordevio.app.inmotion.DriverStatusManager
import com.tordevio.app.inmotion.HOSInfo
import com.tordevio.app.inmotion.InMotionDetector
import com.tordevio.app.opencab.OpenCabManager
import com.tordevio.app.payroll.PaycheckHelper
import com.tordevio.sdk.loads.dao.LineItem
import com.tordevio.sdk.util.inject.InjectingApplication

import de.greenrobot.event.EventBus

import javax.inject.Inject

/**
 * mHandler runs refresh(), which edits views, so its looper must be the UI thread.
 */
class HOSUpdater(
    val application: Application,
    val container: ViewGroup,
    private val mHandler: Handler) : DriverStatusManager.Callback {
  private val LOG_TAG = javaClass.canonicalName
  @JvmField
  @Inject
  var mInMotionDetector: InMotionDetector? = null
  @JvmField
  @Inject
  var mOpenCabManager: OpenCabManager? = null
  private val mInflater: LayoutInflater = application.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  /**
   * One shared Runnable instance lets removeCallbacks() cancel the exact pending refresh before a
   * new one is posted.
   */
  private val mRefreshValues: Runnable = Runnable {
    refresh()
  }
  /**
   * Set only when start() stopped a running HOS service, so finish() restarts only a service this
   * updater stopped.
   */
  private var mStoppedHOS = false

  /**
   * Injection fills mInMotionDetector and mOpenCabManager; the cast throws ClassCastException if
   * application is not an InjectingApplication.
   */
  init {
    (application as InjectingApplication).getAppComponent().inject(this)
  }

  override fun updateStatus(drivingStatus: Boolean?, info: HOSInfo?) {
    if (info != null) {
      Log.d(LOG_TAG, "updateStatus(): HOSInfo.State: ${info.getState()}")
    } else {
      Log.d(LOG_TAG, "updateStatus(): HOSInfo is null")
    }

    showItems(info)
  }

  fun showItems(hosInfo: HOSInfo?) {
    Log.d(LOG_TAG, "showItems: HOS is running: ${application.isHOSActivityRunning()}")
    // The container is hidden for null info, a null or empty item list, or any state other than
    // CURRENT (compared by identity).
    if (hosInfo == null || hosInfo.hosItems == null || hosInfo.hosItems.size <= 0 ||
        hosInfo.getState() !== HOSInfo.State.CURRENT) {
      Log.d(LOG_TAG, "Hiding HOS")
      container.setVisibility(View.GONE)
      return
    }

    container.setVisibility(View.VISIBLE)
    // Clearing first keeps repeated calls from stacking duplicate cards.
    container.removeAllViews()
    for (item in hosInfo.hosItems) {
      // UNKNOWN items get no card; refresh() applies the same filter so child indices line up with
      // items.
      if ((LineItem.Type.UNKNOWN.toString() == item.valueType)) {
        continue
      }
      val card = mInflater.inflate(R.layout.list_item_clock, container, false) as ViewGroup

      val label = card.findViewById(R.id.item_label) as TextView
      label.setText(PaycheckHelper.formatLabel(item))
      label.setTextColor(container.getResources().getColor(R.color.inmotion_hos_label))

      val value = card.findViewById(R.id.item_value) as TextView
      value.setText(PaycheckHelper.formatValue(item))
      value.setTextColor(container.getResources().getColor(R.color.inmotion_lock_foreground))

      container.addView(card)
    }
    // Removing then posting restarts the 10-second timer, so only one refresh stays queued after
    // the latest rebuild.
    mHandler.removeCallbacks(mRefreshValues)
    mHandler.postDelayed(mRefreshValues, 10000)
  }

  fun refresh() {
    Log.d(LOG_TAG, "refreshValues()")
    // A null HOS leaves every card unchanged, but the refresh is still rescheduled below.
    val hos = mInMotionDetector!!.getHOS()
    if (container == null) {
      Log.d(LOG_TAG, "HOS container is null")
      return
    }
    // Posts a RequestClocksEvent when the HOS activity is running or OpenCab HOS is active.
    if (application.isHOSActivityRunning() || mOpenCabManager!!.isOpenCabHOS) {
      EventBus.getDefault().post(RequestClocksEvent())
    }
    // For items [A, UNKNOWN, B], the filtered list is [A, B], so child 0 shows A and child 1 shows
    // B.
    val childCount = container.getChildCount()
    val items = hos?.hosItems?.filter { LineItem.Type.UNKNOWN.toString() != it.valueType }
    for (i in 0 until childCount) {
      val child = container.getChildAt(i)
      // Child i takes the i-th shown (not UNKNOWN) item from the latest HOS, as showItems() built
      // the cards. Children past the end of that list keep their old text, and labels are never
      // rewritten.
      if (items != null && items.size > i) {
        val item = items[i]
        val tv = child.findViewById(R.id.item_value) as TextView
        tv.setText(PaycheckHelper.formatValue(item))
        child.invalidate()
      }
    }
    mHandler.removeCallbacks(mRefreshValues)
    mHandler.postDelayed(mRefreshValues, 10000)
  }

  fun start() {
    // Registering first means later status changes reach updateStatus() and rebuild the cards.
    mInMotionDetector!!.getDriverStatusManager().addCallback(this, "HOSUpdater")
    showItems(mInMotionDetector!!.getHOS())
    refresh()
    // The HOS service stays stopped while this updater is active.
    if (application.isHOSServiceRunning()) {
      application.stopHOSService()
      mStoppedHOS = true
    }
  }

  fun finish() {
    mHandler.removeCallbacks(mRefreshValues)
    mInMotionDetector!!.getDriverStatusManager().removeCallback(this)
    if (mStoppedHOS) {
      application.startHOSService()
    }
  }
}
