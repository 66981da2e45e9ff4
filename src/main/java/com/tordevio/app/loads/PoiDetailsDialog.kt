/*
 * Shows a bottom sheet with one point of interest's name and description, an optional phone row
 * that opens the dialer, and a navigate row that starts navigation toward the point. newInstance
 * packs the point and the navigation flag into the fragment arguments. onCreate copies them into
 * poi and preventNavigation, and onCreateView builds every row from those two fields, so the
 * arguments must be set before the fragment is created. onStart sizes the sheet's window: a fixed
 * width on tablets, full width otherwise. Each action logs an analytics event before it acts.
 */
package com.tordevio.app.loads

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.navigation.NavigationUtil
import com.tordevio.app.search.Poi
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PoiDetailsDialog : BottomSheetDialogFragment() {
    private val LOG_TAG = javaClass.canonicalName
    /**
     * Stays null when no arguments were given; every binding below uses safe calls, so a null
     * point leaves the texts empty and hides the phone row.
     */
    var poi: Poi? = null
    var preventNavigation = false

    /**
     * Runs before onCreateView, so the fields are filled by the time the views are bound; with no
     * arguments the defaults null and false remain.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            poi = it.getParcelable(POI_KEY)
            preventNavigation = it.getBoolean(PREVENT_NAV_KEY)
        }
    }

    override fun onStart() {
        super.onStart()

        // With no dialog there is no window to size, so the layout step is skipped.
        dialog ?: return

        val tablet = resources.getBoolean(R.bool.is_tablet)
        val dialogWidth = if (tablet) {
            resources.getDimension(R.dimen.tablet_dialog_width).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (tablet) {
            Log.d(LOG_TAG, "Tablet width: $dialogWidth")
        }

        // Only the width depends on the device; the height always wraps the content.
        dialog!!.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.poi_details, container, false)

        val name = rootView.findViewById<TextView>(R.id.poi_name)
        name.text = poi?.name

        val description = rootView.findViewById<TextView>(R.id.poi_description)
        description.text = poi?.description

        // Get phone and add tap listener
        val phoneTextView = rootView.findViewById<TextView>(R.id.poi_info_call)
        val phone = poi?.phone
        // An empty number is treated like a missing one and the row is hidden.
        if (phone != null && phone.isNotEmpty()) {
            Log.d(LOG_TAG, "Phone: " + poi?.phone)
            phoneTextView.visibility = View.VISIBLE
            phoneTextView.text = poi?.phone
            phoneTextView.setOnClickListener {
                // The sheet is dismissed before the dialer check, so it closes whether or not a
                // dialer exists.
                dismiss()
                val callIntent = Intent(Intent.ACTION_DIAL)
                // resolveActivity returns null when no installed app handles ACTION_DIAL; the
                // toast is then shown, and the analytics event is logged only when a dialer
                // exists.
                if (callIntent.resolveActivity(context!!.packageManager) != null) {
                    Analytics.logEvent(Analytics.TripPlannerEvent.POI_CALL)
                    // The number is appended as it is, for example "555 0100" gives "tel:555
                    // 0100".
                    callIntent.data = Uri.parse("tel:" + poi?.phone)
                    context!!.startActivity(callIntent)
                } else {
                    Toast.makeText(context,
                            resources.getString(R.string.error_no_telephony),
                            Toast.LENGTH_LONG).show()
                }
            }
        } else {
            phoneTextView.visibility = View.GONE
        }

        val navigate = rootView.findViewById<View>(R.id.poi_info_navigate)
        // A dialog created to prevent navigation has no navigate row.
        navigate.visibility = if (preventNavigation) View.GONE else View.VISIBLE
        navigate.setOnClickListener {
            Analytics.logEvent(Analytics.TripPlannerEvent.POI_NAVIGATE)
            // The stop is built from the point, and the load id comes from the host activity's
            // launch intent; getStringExtra yields null when that extra is absent.
            startActivity(StopViewHelper.createNavigationIntent(requireContext(), NavigationUtil.createStopFromPoi(poi),
                    requireActivity().intent.getStringExtra(TripPlannerActivity.ARG_LOAD_ID)))
            dismiss()
        }

        val cancel = rootView.findViewById<View>(R.id.poi_info_cancel)
        cancel.setOnClickListener { dismiss() }

        return rootView
    }

    companion object {
        const val TAG = "PoiDetailsDialog"
        const val POI_KEY = "POI_KEY"
        const val PREVENT_NAV_KEY = "PREVENT_NAV_KEY"

        /**
         * The point is stored as a Parcelable so it can be read back from the arguments in
         * onCreate.
         */
        fun newInstance(poi: Poi, preventNavigation: Boolean): PoiDetailsDialog {
            val newFragment = PoiDetailsDialog()
            val args = Bundle()
            args.putParcelable(POI_KEY, poi)
            args.putBoolean(PREVENT_NAV_KEY, preventNavigation)
            newFragment.arguments = args
            return newFragment
        }
    }
}
