/*
 * Defines the typed view holder for the activity_nav layout: one public final field per view with
 * an id, filled once by the constructor and never reassigned. The static inflate and bind
 * factories are how a caller gets an instance; each short overload fills in DataBindingUtil's
 * default component and forwards to a deprecated overload. Those overloads hand the layout
 * resource to ViewDataBinding, which inflates or walks the views and builds the concrete subclass.
 * The subclasses collect the views into an array by index and call the protected constructor with
 * them in its fixed argument order.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.app.navigation.AutoResizeTextView;
import com.tordevio.app.navigation.CompassView;
import com.tordevio.app.navigation.LaneInfoView;
import com.tordevio.sdk.util.view.ColoredProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Abstract, so instances come only from the static factories below. In this document both
 * ActivityNavBindingImpl and ActivityNavBindingLargeImpl extend it, and every field is declared
 * here so callers can use either variant through this one type.
 */
public abstract class ActivityNavBinding extends ViewDataBinding {
  @NonNull
  public final CompassView compass;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView endLabel;

  @NonNull
  public final AutoResizeTextView endText;

  @NonNull
  public final AutoResizeTextView eta;

  @NonNull
  public final LinearLayout hosContainer;

  @NonNull
  public final HorizontalScrollView hosScroll;

  @NonNull
  public final ImageView iconRestrictions;

  @NonNull
  public final RelativeLayout laneContainer;

  @NonNull
  public final LaneInfoView laneInfo;

  /**
   * ActivityNavBindingImpl passes null for this view, because its id map has no
   * load_detail_container entry. ActivityNavBindingLargeImpl maps it to slot 1, so whether this
   * holds a view depends on which subclass was built.
   */
  @NonNull
  public final FrameLayout loadDetailContainer;

  @NonNull
  public final RelativeLayout maneuverContainer;

  @NonNull
  public final TextView maneuverDistance;

  @NonNull
  public final ImageView maneuverIcon;

  @NonNull
  public final AutoResizeTextView maneuverText;

  @NonNull
  public final AutoResizeTextView milesNavigation;

  @NonNull
  public final AutoResizeTextView minutesNavigation;

  @NonNull
  public final LinearLayout navigationBottomContainer;

  @NonNull
  public final RelativeLayout navigationContainer;

  @NonNull
  public final RelativeLayout optionsContainer;

  @NonNull
  public final TextView poiAddress;

  @NonNull
  public final RelativeLayout poiInfo;

  @NonNull
  public final ImageButton poiInfoCancel;

  @NonNull
  public final Button poiInfoNavigate;

  @NonNull
  public final TextView poiName;

  @NonNull
  public final TextView restrictionsText;

  @NonNull
  public final ImageView roadIcon;

  @NonNull
  public final ColoredProgressBar routeProgress;

  @NonNull
  public final TextView routeSummaryDist;

  @NonNull
  public final TextView routeSummaryTime;

  @NonNull
  public final TextView routeSummaryTraffic;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final ImageButton speaker;

  @NonNull
  public final TextView startLabel;

  @NonNull
  public final FloatingActionButton startNavigation;

  @NonNull
  public final FrameLayout startNavigationContainer;

  @NonNull
  public final AutoResizeTextView startText;

  @NonNull
  public final TextView streetName;

  @NonNull
  public final LinearLayout summaryContainer;

  /**
   * Views arrive in alphabetical order of field name, from compass through summaryContainer. A
   * subclass must pass them in exactly this order. If two neighbouring arguments share a type,
   * such as two TextViews, swapping them compiles without error and silently gives a field the
   * wrong widget.
   */
  protected ActivityNavBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull CompassView compass, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TextView endLabel, @NonNull AutoResizeTextView endText,
      @NonNull AutoResizeTextView eta, @NonNull LinearLayout hosContainer,
      @NonNull HorizontalScrollView hosScroll, @NonNull ImageView iconRestrictions,
      @NonNull RelativeLayout laneContainer, @NonNull LaneInfoView laneInfo,
      @NonNull FrameLayout loadDetailContainer, @NonNull RelativeLayout maneuverContainer,
      @NonNull TextView maneuverDistance, @NonNull ImageView maneuverIcon,
      @NonNull AutoResizeTextView maneuverText, @NonNull AutoResizeTextView milesNavigation,
      @NonNull AutoResizeTextView minutesNavigation,
      @NonNull LinearLayout navigationBottomContainer, @NonNull RelativeLayout navigationContainer,
      @NonNull RelativeLayout optionsContainer, @NonNull TextView poiAddress,
      @NonNull RelativeLayout poiInfo, @NonNull ImageButton poiInfoCancel,
      @NonNull Button poiInfoNavigate, @NonNull TextView poiName, @NonNull TextView restrictionsText,
      @NonNull ImageView roadIcon, @NonNull ColoredProgressBar routeProgress,
      @NonNull TextView routeSummaryDist, @NonNull TextView routeSummaryTime,
      @NonNull TextView routeSummaryTraffic, @NonNull ImageView settings,
      @NonNull ImageButton speaker, @NonNull TextView startLabel,
      @NonNull FloatingActionButton startNavigation,
      @NonNull FrameLayout startNavigationContainer, @NonNull AutoResizeTextView startText,
      @NonNull TextView streetName, @NonNull LinearLayout summaryContainer) {
    // The base class keeps the component and root. _localFieldCount sets how many observable
    // fields it tracks; both subclasses here pass 0, so none are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.compass = compass;
    this.coordinatorLayout = coordinatorLayout;
    this.endLabel = endLabel;
    this.endText = endText;
    this.eta = eta;
    this.hosContainer = hosContainer;
    this.hosScroll = hosScroll;
    this.iconRestrictions = iconRestrictions;
    this.laneContainer = laneContainer;
    this.laneInfo = laneInfo;
    this.loadDetailContainer = loadDetailContainer;
    this.maneuverContainer = maneuverContainer;
    this.maneuverDistance = maneuverDistance;
    this.maneuverIcon = maneuverIcon;
    this.maneuverText = maneuverText;
    this.milesNavigation = milesNavigation;
    this.minutesNavigation = minutesNavigation;
    this.navigationBottomContainer = navigationBottomContainer;
    this.navigationContainer = navigationContainer;
    this.optionsContainer = optionsContainer;
    this.poiAddress = poiAddress;
    this.poiInfo = poiInfo;
    this.poiInfoCancel = poiInfoCancel;
    this.poiInfoNavigate = poiInfoNavigate;
    this.poiName = poiName;
    this.restrictionsText = restrictionsText;
    this.roadIcon = roadIcon;
    this.routeProgress = routeProgress;
    this.routeSummaryDist = routeSummaryDist;
    this.routeSummaryTime = routeSummaryTime;
    this.routeSummaryTraffic = routeSummaryTraffic;
    this.settings = settings;
    this.speaker = speaker;
    this.startLabel = startLabel;
    this.startNavigation = startNavigation;
    this.startNavigationContainer = startNavigationContainer;
    this.startText = startText;
    this.streetName = streetName;
    this.summaryContainer = summaryContainer;
  }

  /**
   * Uses the default component, so callers need not supply one. attachToRoot has the usual
   * LayoutInflater meaning: when true, the new tree is added to root at once.
   */
  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_nav and returns the ActivityNavBinding subclass
    // that the data binding library maps to the resulting view tree. The cast to
    // ActivityNavBinding comes from the type argument.
    return ViewDataBinding.<ActivityNavBinding>inflateInternal(inflater, R.layout.activity_nav, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the two-argument overload below with the default component, so the view is
    // inflated with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // root is null and attachToRoot is false, so the inflated view has no parent. The caller must
    // add getRoot() to a container or pass it to setContentView.
    return ViewDataBinding.<ActivityNavBinding>inflateInternal(inflater, R.layout.activity_nav, null, false, component);
  }

  @NonNull
  public static ActivityNavBinding bind(@NonNull View view) {
    // Wraps a view tree that is already inflated, such as one set by the activity, instead of
    // inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static ActivityNavBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding for R.layout.activity_nav on this view and casts it. The
    // view should be the root of an inflated activity_nav layout.
    return (ActivityNavBinding)bind(component, view, R.layout.activity_nav);
  }
}
