/*
 * Declares the views and the RouteOptions variable of the dialog_route_options layout, together
 * with the static methods that inflate that layout or bind an already inflated one. Each view
 * field is final and is set once in the constructor, so a subclass must pass the views in exactly
 * the declared order. The overloads without a component pass DataBindingUtil's default component
 * on to the deprecated overloads, and those call inflateInternal or the inherited bind with the
 * layout id. Subclasses supply setRouteOptions; getRouteOptions returns the stored field.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.here.android.mpa.routing.RouteOptions;

public abstract class DialogRouteOptionsBinding extends ViewDataBinding {
  /**
   * Like every view field, this is assigned once in the constructor and never reassigned, so it
   * keeps pointing at the view found when the binding was built.
   */
  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox avoidDirtRoads;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox avoidTollRoads;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox avoidTunnels;

  @NonNull
  public final TextView debugSectionHeader;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final RelativeLayout doneContainer;

  /**
   * Typed as the app's MultiSpinner rather than the plain Spinner used by mapMode, trailerCount,
   * truckType and tunnelCategory, so it must be cast that way when the subclass builds the
   * binding.
   */
  @NonNull
  public final com.tordevio.app.navigation.MultiSpinner hazardous;

  @NonNull
  public final TextView hazardousLabel;

  /**
   * The only LinearLayout here; the other containers are RelativeLayouts.
   */
  @NonNull
  public final LinearLayout hereOptionsContainer;

  @NonNull
  public final TextView labelLimitedWeight;

  @NonNull
  public final TextView labelTruckHeight;

  @NonNull
  public final TextView labelTruckLength;

  @NonNull
  public final TextView labelTruckWidth;

  @NonNull
  public final TextView labelWeightPerAxle;

  @NonNull
  public final Spinner mapMode;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox satelliteView;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox showTruckAttributes;

  @NonNull
  public final RelativeLayout simulationLayout;

  @NonNull
  public final Spinner trailerCount;

  /**
   * The four ColoredEditText fields and weightPerAxle share one type, so swapping two of them in a
   * constructor call still compiles but wires the wrong views.
   */
  @NonNull
  public final com.tordevio.sdk.util.view.ColoredEditText truckHeight;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredEditText truckLength;

  @NonNull
  public final Spinner truckType;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredEditText truckWeight;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredEditText truckWidth;

  @NonNull
  public final Spinner tunnelCategory;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredCheckBox useSimulation;

  @NonNull
  public final com.tordevio.sdk.util.view.ColoredEditText weightPerAxle;

  @Bindable
  protected RouteOptions mRouteOptions;

  /**
   * _localFieldCount is how many observable fields the binding tracks. The views arrive in the
   * alphabetical order of their field names, and because many share a type the compiler cannot
   * catch a call that passes them out of order.
   */
  protected DialogRouteOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tordevio.sdk.util.view.ColoredCheckBox avoidDirtRoads,
      com.tordevio.sdk.util.view.ColoredCheckBox avoidTollRoads,
      com.tordevio.sdk.util.view.ColoredCheckBox avoidTunnels, TextView debugSectionHeader,
      Button doneButton, RelativeLayout doneContainer,
      com.tordevio.app.navigation.MultiSpinner hazardous, TextView hazardousLabel,
      LinearLayout hereOptionsContainer, TextView labelLimitedWeight, TextView labelTruckHeight,
      TextView labelTruckLength, TextView labelTruckWidth, TextView labelWeightPerAxle,
      Spinner mapMode, com.tordevio.sdk.util.view.ColoredCheckBox satelliteView,
      com.tordevio.sdk.util.view.ColoredCheckBox showTruckAttributes,
      RelativeLayout simulationLayout, Spinner trailerCount,
      com.tordevio.sdk.util.view.ColoredEditText truckHeight,
      com.tordevio.sdk.util.view.ColoredEditText truckLength, Spinner truckType,
      com.tordevio.sdk.util.view.ColoredEditText truckWeight,
      com.tordevio.sdk.util.view.ColoredEditText truckWidth, Spinner tunnelCategory,
      com.tordevio.sdk.util.view.ColoredCheckBox useSimulation,
      com.tordevio.sdk.util.view.ColoredEditText weightPerAxle) {
    // Must run first, as Java requires; the view fields are assigned only after the parent is
    // built.
    super(_bindingComponent, _root, _localFieldCount);
    this.avoidDirtRoads = avoidDirtRoads;
    this.avoidTollRoads = avoidTollRoads;
    this.avoidTunnels = avoidTunnels;
    this.debugSectionHeader = debugSectionHeader;
    this.doneButton = doneButton;
    this.doneContainer = doneContainer;
    this.hazardous = hazardous;
    this.hazardousLabel = hazardousLabel;
    this.hereOptionsContainer = hereOptionsContainer;
    this.labelLimitedWeight = labelLimitedWeight;
    this.labelTruckHeight = labelTruckHeight;
    this.labelTruckLength = labelTruckLength;
    this.labelTruckWidth = labelTruckWidth;
    this.labelWeightPerAxle = labelWeightPerAxle;
    this.mapMode = mapMode;
    this.satelliteView = satelliteView;
    this.showTruckAttributes = showTruckAttributes;
    this.simulationLayout = simulationLayout;
    this.trailerCount = trailerCount;
    this.truckHeight = truckHeight;
    this.truckLength = truckLength;
    this.truckType = truckType;
    this.truckWeight = truckWeight;
    this.truckWidth = truckWidth;
    this.tunnelCategory = tunnelCategory;
    this.useSimulation = useSimulation;
    this.weightPerAxle = weightPerAxle;
  }

  /**
   * The subclass decides whether storing the value also schedules a rebind.
   */
  public abstract void setRouteOptions(@Nullable RouteOptions routeOptions);

  @Nullable
  public RouteOptions getRouteOptions() {
    // Returns null until a value has been set.
    return mRouteOptions;
  }

  /**
   * With attachToRoot true the new views are added to root; with false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates R.layout.dialog_route_options and returns the binding built for it;
    // the cast relies on that layout mapping to this class.
    return (DialogRouteOptionsBinding)ViewDataBinding.<DialogRouteOptionsBinding>inflateInternal(inflater, R.layout.dialog_route_options, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent means the inflated root gets no layout parameters from a container.
    return (DialogRouteOptionsBinding)ViewDataBinding.<DialogRouteOptionsBinding>inflateInternal(inflater, R.layout.dialog_route_options, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated dialog_route_options layout.
   */
  public static DialogRouteOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRouteOptionsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Hands the component, view and layout id to the inherited static bind; the cast assumes the
    // binding it returns belongs to this class.
    return (DialogRouteOptionsBinding)bind(bindingComponent, view, R.layout.dialog_route_options);
  }
}
