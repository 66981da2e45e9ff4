/*
 * Defines the typed view holder for the dialog_hos_options layout. It pairs 21 view fields with
 * one bindable RouteOptions property, mHosOptions, which layout expressions can read. The
 * constructor fills the views once. getHosOptions reads the property, and setHosOptions is
 * abstract, so a concrete subclass decides how a new value is stored and when the views are
 * rebound. Instances come from the inflate and bind factories, which pass
 * R.layout.dialog_hos_options and DataBindingUtil's default component to ViewDataBinding.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.sdk.util.view.ColoredCheckBox;
import com.here.android.mpa.routing.RouteOptions;

/**
 * Abstract because setHosOptions has no body here. The factories return the concrete subclass that
 * the library maps to this layout.
 */
public abstract class DialogHosOptionsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout doneContainer;

  @NonNull
  public final RelativeLayout durationContainer;

  @NonNull
  public final RelativeLayout durationRow;

  @NonNull
  public final Button durationTimeClear;

  @NonNull
  public final TimePicker durationTimePicker;

  @NonNull
  public final Button durationTimeSave;

  @NonNull
  public final Button durationValue;

  @NonNull
  public final Button hosDoneButton;

  @NonNull
  public final ScrollView hosScrollView;

  @NonNull
  public final ColoredCheckBox showHos;

  @NonNull
  public final RelativeLayout simulationLayout;

  @NonNull
  public final Spinner startSpinner;

  @NonNull
  public final RelativeLayout startStopContainer;

  /**
   * Typed as a plain View because the base class only needs it as a divider. No widget-specific
   * methods are exposed through this field.
   */
  @NonNull
  public final View startStopDivider;

  @NonNull
  public final TextView startStopLabel;

  @NonNull
  public final Button startTimeClear;

  @NonNull
  public final RelativeLayout startTimeContainer;

  @NonNull
  public final TimePicker startTimePicker;

  @NonNull
  public final RelativeLayout startTimeRow;

  @NonNull
  public final Button startTimeSave;

  @NonNull
  public final Button startTimeValue;

  @Bindable
  protected RouteOptions mHosOptions;

  /**
   * Parameters follow alphabetical field order, from doneContainer through startTimeValue. Several
   * are Buttons or RelativeLayouts next to each other, so a subclass that misorders them gets no
   * compile error.
   */
  protected DialogHosOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull RelativeLayout doneContainer, @NonNull RelativeLayout durationContainer,
      @NonNull RelativeLayout durationRow, @NonNull Button durationTimeClear,
      @NonNull TimePicker durationTimePicker, @NonNull Button durationTimeSave,
      @NonNull Button durationValue, @NonNull Button hosDoneButton,
      @NonNull ScrollView hosScrollView, @NonNull ColoredCheckBox showHos,
      @NonNull RelativeLayout simulationLayout, @NonNull Spinner startSpinner,
      @NonNull RelativeLayout startStopContainer, @NonNull View startStopDivider,
      @NonNull TextView startStopLabel, @NonNull Button startTimeClear,
      @NonNull RelativeLayout startTimeContainer, @NonNull TimePicker startTimePicker,
      @NonNull RelativeLayout startTimeRow, @NonNull Button startTimeSave,
      @NonNull Button startTimeValue) {
    // _localFieldCount tells the base class how many observable fields the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.doneContainer = doneContainer;
    this.durationContainer = durationContainer;
    this.durationRow = durationRow;
    this.durationTimeClear = durationTimeClear;
    this.durationTimePicker = durationTimePicker;
    this.durationTimeSave = durationTimeSave;
    this.durationValue = durationValue;
    this.hosDoneButton = hosDoneButton;
    this.hosScrollView = hosScrollView;
    this.showHos = showHos;
    this.simulationLayout = simulationLayout;
    this.startSpinner = startSpinner;
    this.startStopContainer = startStopContainer;
    this.startStopDivider = startStopDivider;
    this.startStopLabel = startStopLabel;
    this.startTimeClear = startTimeClear;
    this.startTimeContainer = startTimeContainer;
    this.startTimePicker = startTimePicker;
    this.startTimeRow = startTimeRow;
    this.startTimeSave = startTimeSave;
    this.startTimeValue = startTimeValue;
  }

  /**
   * Takes null, which leaves the bound property empty. How the value is stored and which views
   * refresh is up to the implementing subclass.
   */
  public abstract void setHosOptions(@Nullable RouteOptions hosOptions);

  @Nullable
  public RouteOptions getHosOptions() {
    // Returns the field directly, so the result is null until a subclass has stored a value.
    return mHosOptions;
  }

  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component. attachToRoot follows LayoutInflater's rule for adding
    // the new view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.dialog_hos_options and returns the binding that the
    // library maps to the new view, typed as DialogHosOptionsBinding.
    return ViewDataBinding.<DialogHosOptionsBinding>inflateInternal(inflater, R.layout.dialog_hos_options, root, attachToRoot, component);
  }

  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the two-argument overload with the default component, so the view is created
    // without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null root and false attachToRoot leave the view detached, which suits handing getRoot()
    // to a dialog as its content view.
    return ViewDataBinding.<DialogHosOptionsBinding>inflateInternal(inflater, R.layout.dialog_hos_options, null, false, component);
  }

  @NonNull
  public static DialogHosOptionsBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass in {@link DataBindingUtil#getDefaultComponent()} as the last argument.
   */
  @Deprecated
  @NonNull
  public static DialogHosOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for this view under R.layout.dialog_hos_options and casts
    // it. The view should be the root of that layout.
    return (DialogHosOptionsBinding)bind(component, view, R.layout.dialog_hos_options);
  }
}
