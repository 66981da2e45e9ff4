/*
 * Passes the end of each HERE map transform to TripPlannerActivity as a zoom level for
 * handlePoiState, skipped while its POI info is open, and ignores transform starts.
 */
package com.tordevio.app.loads;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

class TripPlannerMapTransformListener implements Map.OnTransformListener {

  final TripPlannerActivity tripPlannerActivity;
  
  TripPlannerMapTransformListener(TripPlannerActivity tripPlannerActivity) {
    this.tripPlannerActivity = tripPlannerActivity;
  }
  
  @Override
  public void onMapTransformEnd(MapState mapState) {
    if (!tripPlannerActivity.isPoiInfoOpen()) {
      tripPlannerActivity.handlePoiState(mapState.getZoomLevel());
    }
  }

  @Override
  public void onMapTransformStart() {
    // we're doing nothing here
  }
}
