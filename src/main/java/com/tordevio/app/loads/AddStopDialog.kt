/*
 * Lets the user search addresses with HERE auto-suggest and hand the chosen place to
 * TripPlannerActivity as a new stop. Each non-empty change of the search text runs doSearch(), and
 * processSearchResults() replaces the result list on the UI thread. Tapping a result requests
 * place details, and on success handlePlace() swaps the search panel for the details panel,
 * centers the map, drops a marker and builds the Stop. That Stop goes to the activity's addStop()
 * before the dialog dismisses itself. Search and detail errors are only logged. The hosting
 * activity must be a TripPlannerActivity.
 */
package com.tordevio.app.loads

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SearchView
import android.widget.SearchView.OnQueryTextListener

import androidx.fragment.app.DialogFragment

import com.tordevio.app.R
import com.tordevio.app.navigation.NavigationUtil
import com.tordevio.app.search.AutoSuggestAdapter
import com.tordevio.sdk.loads.Stop
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.mapping.AndroidXMapFragment
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.search.AutoSuggest
import com.here.android.mpa.search.AutoSuggestPlace
import com.here.android.mpa.search.ErrorCode
import com.here.android.mpa.search.Place
import com.here.android.mpa.search.ResultListener
import com.here.android.mpa.search.TextAutoSuggestionRequest

import java.util.EnumSet

class AddStopDialog : DialogFragment() {
  private val LOG_TAG = javaClass.canonicalName
  /**
   * Backs the result adapter and the click handler, so a clicked list position indexes straight
   * into this list.
   */
  var mAutoSuggests: MutableList<AutoSuggest> = ArrayList<AutoSuggest>()
  var mSearchView: SearchView? = null
  /**
   * The fragment created here is replaced in onCreateView() by the one inflated from the layout.
   */
  var mMapView: AndroidXMapFragment? = AndroidXMapFragment()
  var mResultsAdapter: AutoSuggestAdapter? = null
  var mResultsView: ListView? = null
  var mDetails: ViewGroup? = null
  var mSearchContainer: ViewGroup? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    // getDialog() returns null when the fragment is not shown as a dialog, and then the window is
    // left unsized.
    if (dialog == null) {
      return
    }
    // Full screen height always; width is full on phones and the tablet dimension on tablets.
    var width = WindowManager.LayoutParams.MATCH_PARENT
    if (resources.getBoolean(R.bool.is_tablet)) {
      width = resources.getDimension(R.dimen.tablet_dialog_width).toInt()
      Log.d(LOG_TAG, "Tablet width: $width")
    }
    dialog!!.window?.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_add_stop, container, false)
    mSearchView = view.findViewById(R.id.add_stop_search)
    mSearchView!!.setOnQueryTextListener(object : OnQueryTextListener {
      // Returning false leaves submit handling to the SearchView's default.
      override fun onQueryTextSubmit(query: String?): Boolean = false

      override fun onQueryTextChange(newText: String): Boolean {
        // Clearing the query starts no search, so the last results stay listed.
        if (newText.length != 0) {
          doSearch(newText)
        }

        return false
      }
    })

    mResultsView = view.findViewById(R.id.resultsListViev)
    // No adapter is attached to mResultsView here; processSearchResults() sets one when results
    // arrive.
    mResultsAdapter = AutoSuggestAdapter(activity, android.R.layout.simple_list_item_1, mAutoSuggests)
    mResultsView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(LOG_TAG, "Item clicked: $position")
        val selectedItem = mAutoSuggests.get(position)
        handleSelectedAutoSuggest(selectedItem)
      }
    })

    mDetails = view.findViewById(R.id.add_stop_details)
    mSearchContainer = view.findViewById(R.id.add_stop_search_container)

    // The layout's map fragment is inflated into this dialog's child fragment manager.
    mMapView = childFragmentManager.findFragmentById(
            R.id.addStopMapView) as AndroidXMapFragment

    // Map engine setup is asynchronous; the center and zoom apply only when it reports Error.NONE.
    mMapView?.init(object : OnEngineInitListener{
      override fun onEngineInitializationCompleted(err : OnEngineInitListener.Error) {
        if (err === OnEngineInitListener.Error.NONE) {
          val map = mMapView?.getMap()
          map?.setCenter(
                  GeoCoordinate(37.7397, -121.4252, 0.0),
                  Map.Animation.NONE
          )

          // The zoom is the midpoint of the map's range, for example min 0 and max 20 give 10.
          map?.setZoomLevel((
                  map.maxZoomLevel +
                          map.minZoomLevel) / 2);
        }
      }
    })
    return view
  }

  fun doSearch(query: String) {
    Log.d(LOG_TAG, "doSearch: $query")
    // Suggestions are ranked around a fixed search center
    val latLong = GeoCoordinate(39.5, -104.8)

    // Asks for at most 10 suggestions, limited to addresses.
    val request: TextAutoSuggestionRequest = TextAutoSuggestionRequest(query)
        .setSearchCenter(latLong)
        .setCollectionSize(10)
        .setFilters(EnumSet.of(TextAutoSuggestionRequest.AutoSuggestFilterType.ADDRESS))

    request.execute(object : ResultListener<MutableList<AutoSuggest>>{
      override fun onCompleted(autoSuggests : MutableList<AutoSuggest>?, errorCode: ErrorCode) {
        if (errorCode === ErrorCode.NONE) {
          processSearchResults(autoSuggests)
        } else {
          handleError(errorCode)
        }
      }
    })
  }

  private fun processSearchResults(autoSuggests: MutableList<AutoSuggest>?) {
    Log.d(LOG_TAG, "Found results: " + autoSuggests?.size.toString())
    val activity = getActivity()
    // Views are touched only on the UI thread; with no attached activity the results are dropped.
    activity?.runOnUiThread(Runnable {
      mAutoSuggests.clear()
      autoSuggests?.let { mAutoSuggests.addAll(it) }
      // A new adapter wraps the same list each time, and the list view is pointed at it.
      mResultsAdapter = AutoSuggestAdapter(getActivity(), android.R.layout.simple_list_item_1, mAutoSuggests)
      mResultsView?.setAdapter(mResultsAdapter)
    })
  }

  private fun handleSelectedAutoSuggest(autoSuggest: AutoSuggest?) {
    // Throws ClassCastException for any suggestion that is not an AutoSuggestPlace.
    val suggestRequest = (autoSuggest as AutoSuggestPlace).getPlaceDetailsRequest()
    suggestRequest!!.execute(object : ResultListener<Place> {
      override fun onCompleted(place : Place?, errorCode: ErrorCode) {
        if (errorCode === ErrorCode.NONE) {
            Log.d(LOG_TAG, "Got place details")
          // The place becomes the trip planner's stop to add, at its pin.
          (activity as TripPlannerActivity).addStop(handlePlace(place))
          dismiss()
        } else {
          handleError(errorCode)
        }
      }
    })
  }

  private fun handleError(errorCode: ErrorCode) {
    Log.d(LOG_TAG, "AutoSuggest error: " + errorCode.name)
  }

  private fun handlePlace(place: Place?): Stop {
    // Detaching the adapter empties the list before the search panel is hidden.
    mResultsView?.adapter = null
    mDetails?.visibility = View.VISIBLE
    mSearchContainer?.visibility = View.GONE
    val map = mMapView?.getMap()
    if (map != null) {
      // A place without a location coordinate throws NullPointerException here or at the marker
      // below.
      val coord = place?.location?.coordinate
      map.setCenter(coord!!, Map.Animation.NONE)
    }

    val marker = MapMarker(place?.location?.coordinate!!)
    mMapView?.getMap()?.addMapObject(marker)

    return NavigationUtil.createStopFromPlace(place)
  }

  companion object {
    const val TAG = "AddStopDialog"

    /**
     * Stores content under the "content" argument key.
     */
    fun newInstance(content: String): AddStopDialog {
      val dialog = AddStopDialog()

      // Supply content as an argument.
      val args = Bundle()
      args.putString("content", content)
      dialog.arguments = args

      return dialog
    }
  }
}
