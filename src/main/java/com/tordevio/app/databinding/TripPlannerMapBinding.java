/*
 * Declares the views of the trip_planner_map layout, including the binding of an included layout,
 * and the static methods that inflate or bind it. All fields are final and are set once in the
 * constructor in alphabetical order. A subclass must pass the views in that order, because several
 * arguments share a type and a swap would still compile. The overloads without a component use
 * DataBindingUtil's default component and end in inflateInternal or the inherited bind with the
 * layout id.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.app.loads.PolicyButton;
import com.tordevio.sdk.util.view.ColoredProgressBar;

public abstract class TripPlannerMapBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and never reassigned, like every field here.
   */
  @NonNull
  public final Button cancelMovePinButton;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView editPinMarker;

  /**
   * One of two ColoredProgressBar fields; routeProgress is the other, so their order in the
   * constructor matters.
   */
  @NonNull
  public final ColoredProgressBar loadWorkProgress;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final Button movePinButton;

  @NonNull
  public final TextView poiAddress;

  @NonNull
  public final RelativeLayout poiInfo;

  @NonNull
  public final Button poiInfoAddStop;

  @NonNull
  public final ImageView poiInfoCancel;

  @NonNull
  public final TextView poiName;

  @NonNull
  public final ScrollView poiScroll;

  @NonNull
  public final RelativeLayout poiTopContainer;

  @NonNull
  public final PolicyButton policyButton;

  @NonNull
  public final ColoredProgressBar routeProgress;

  @NonNull
  public final Button routeToStop;

  /**
   * A binding, not a View: it belongs to an included layout, and its own views are reached through
   * it.
   */
  @NonNull
  public final TripPlannerHosBinding workHosBar;

  /**
   * The container that holds the included layout whose binding is workHosBar.
   */
  @NonNull
  public final RelativeLayout workOverviewBar;

  @NonNull
  public final TextView workOverviewText;

  /**
   * Unlike the dialog bindings, the subclass passes 1 for _localFieldCount here, for the included
   * binding it observes.
   */
  protected TripPlannerMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelMovePinButton, CoordinatorLayout coordinatorLayout, ImageView editPinMarker,
      ColoredProgressBar loadWorkProgress, FrameLayout mapContainer, Button movePinButton,
      TextView poiAddress, RelativeLayout poiInfo, Button poiInfoAddStop, ImageView poiInfoCancel,
      TextView poiName, ScrollView poiScroll, RelativeLayout poiTopContainer,
      PolicyButton policyButton, ColoredProgressBar routeProgress, Button routeToStop,
      TripPlannerHosBinding workHosBar, RelativeLayout workOverviewBar, TextView workOverviewText) {
    // Must run first; the fields are assigned only after the parent is built.
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelMovePinButton = cancelMovePinButton;
    this.coordinatorLayout = coordinatorLayout;
    this.editPinMarker = editPinMarker;
    this.loadWorkProgress = loadWorkProgress;
    this.mapContainer = mapContainer;
    this.movePinButton = movePinButton;
    this.poiAddress = poiAddress;
    this.poiInfo = poiInfo;
    this.poiInfoAddStop = poiInfoAddStop;
    this.poiInfoCancel = poiInfoCancel;
    this.poiName = poiName;
    this.poiScroll = poiScroll;
    this.poiTopContainer = poiTopContainer;
    this.policyButton = policyButton;
    this.routeProgress = routeProgress;
    this.routeToStop = routeToStop;
    this.workHosBar = workHosBar;
    this.workOverviewBar = workOverviewBar;
    this.workOverviewText = workOverviewText;
  }

  @NonNull
  public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the views are added to root; with false, root only lends layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates R.layout.trip_planner_map and returns its binding; the cast assumes
    // that layout maps to this class.
    return (TripPlannerMapBinding)ViewDataBinding.<TripPlannerMapBinding>inflateInternal(inflater, R.layout.trip_planner_map, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (TripPlannerMapBinding)ViewDataBinding.<TripPlannerMapBinding>inflateInternal(inflater, R.layout.trip_planner_map, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated trip_planner_map layout.
   */
  public static TripPlannerMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TripPlannerMapBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Passes the layout id to the inherited static bind; the cast assumes the returned binding is
    // of this class.
    return (TripPlannerMapBinding)bind(bindingComponent, view, R.layout.trip_planner_map);
  }
}
