/*
 * Data-binding base class for R.layout.trip_planner_hos; TripPlannerHosBindingImpl is the class
 * actually created.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for R.layout.trip_planner_hos (the trip planner's row of HOS clocks): no variables
 * and no views beyond its root.
 */
public abstract class TripPlannerHosBinding extends ViewDataBinding {
  /**
   * The subclass passes 0 for the field count, because no observable fields are watched.
   */
  protected TripPlannerHosBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
