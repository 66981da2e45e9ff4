/*
 * Binds one Stop of a Load into a stop row view and builds the Intents its buttons start.
 * displayStop looks up child views by id and sets their visibility, icons and colors from the
 * stop's flags, from whether the host activity is a DashboardActivity, and from whether trip
 * planning is possible. It then attaches click listeners that start StopMapActivity or
 * NavigationActivity. It uses formatAddress for the address text and createNavigationIntent for
 * the navigation button. findDestination picks the last stop of a load's sorted list.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.res.ResourceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static helpers and a log tag, so every method works on its arguments alone.
 */
public class StopViewHelper {

  private static final String LOG_TAG = StopViewHelper.class.getName();

  /**
   * Runs on the main thread with a view that holds every id looked up below, since no findViewById
   * result is null-checked. Each optional part (menu, marker, map, navigation, actions) gets its
   * visibility set on every path, so a call on a reused row fully replaces the earlier state.
   */
  public static void displayStop(final Activity activity,
                                 final ResourceManager resourceManager,
                                 final Load load,
                                 final Stop stop,
                                 final View v) {
    // Dashboard rows hide the menu and use the plain marker drawables, while other screens use the
    // _unselected variants.
    final boolean isDashboard = activity instanceof DashboardActivity;
    final View stepIndicator = v.findViewById(R.id.stop_current_indicator);
    final View menuIcon = v.findViewById(R.id.stop_menu_icon);
    final Resources resources = v.getResources();
    final boolean isTablet = resources.getBoolean(R.bool.is_tablet);

    if (isDashboard) {
      menuIcon.setVisibility(View.GONE);
    } else {
      // This reads the load's trip planner flag alone, without the HERE credential check that is
      // combined with it further down.
      if (stop.isUserStop() && !stop.getPreventLocationChanges() && load.isTripPlannerEnabled()) {
        menuIcon.setVisibility(View.VISIBLE);
      } else {
        menuIcon.setVisibility(View.GONE);
      }
    }

    // Set Stop label
    final String stopTypeLabel = (stop.getStopTypeLabel() != null && stop.getStopTypeLabel().trim().length() > 0)
        ? stop.getStopTypeLabel() : stop.getStopType();
    // A null, empty or whitespace-only label falls back to the stop type, e.g. label "  " with
    // type "PICKUP" shows "PICKUP". The same value is later sent to StopMapActivity.
    final TextView stopLabel = v.findViewById(R.id.label_stop);
    stopLabel.setText(stopTypeLabel);

    // getCurrent returns a Boolean that may be null, and both null and false leave the indicator
    // transparent.
    if (stop.getCurrent() != null && stop.getCurrent()) {
      stepIndicator.setBackgroundColor(stopLabel.getResources().getColor(R.color.current_dispatch));
    } else {
      stepIndicator.setBackgroundColor(stopLabel.getResources().getColor(android.R.color.transparent));
    }

    // Display stop name
    ((TextView) v.findViewById(R.id.stop_name)).setText(stop.getName());

    // Format stop address
    ((TextView) v.findViewById(R.id.stop_address)).setText(formatAddress(stop));

    // Which stop map to show
    final ImageButton map = v.findViewById(R.id.button_stop_map);
    final ImageButton navigation = v.findViewById(R.id.button_navigation);
    final ImageView stopIcon = v.findViewById(R.id.stop_icon);

    // Marker precedence is user stop, then first stop, then last stop, then any other, so a user
    // stop that is also the first stop still gets the user marker.
    if (stop.isUserStop()) {
      if (isDashboard) {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_user));
      } else {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_user_unselected));
      }
    } else if (load.isFirstStop(stop)) {
      if (isDashboard) {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_start));
      } else {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_start_unselected));
      }
    } else if (load.isLastStop(stop)) {
      if (isDashboard) {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_end));
      } else {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_end_unselected));
      }
    } else {
      if (isDashboard) {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker));
      } else {
        stopIcon.setImageDrawable(stopIcon.getResources().getDrawable(R.drawable.poi_marker_unselected));
      }
    }

    // Trip planning counts as enabled only when the app has HERE credentials and the load allows
    // it. This combined flag drives the map and navigation buttons.
    final boolean hasStopCoords = stop.hasLatLng();
    final boolean hasHereCredentials = ((Application) activity.getApplication()).hasHereCredentials();
    final boolean isTripPlannerEnabled = hasHereCredentials && load.isTripPlannerEnabled();

    // There are three outcomes. Coordinates without trip planning show the map button, coordinates
    // with trip planning show the marker icon instead, and no coordinates hide both. So the icon
    // chosen above is only visible in the middle case.
    if (hasStopCoords && !isTripPlannerEnabled) {
      // Set up the simple stop map
      map.setVisibility(View.VISIBLE);
      stopIcon.setVisibility(View.GONE);
      // The lambda reads the stop and label captured in this call at the moment of the tap.
      map.setOnClickListener(clickedView -> {
        Intent intent = new Intent(activity, StopMapActivity.class);
        intent.putExtra("LABEL", stop.getName());
        intent.putExtra("STOP_TYPE_LABEL", stopTypeLabel);
        intent.putExtra("LATITUDE", stop.getLocation().getLatitude());
        intent.putExtra("LONGITUDE", stop.getLocation().getLongitude());
        intent.putExtra("SHOW_CURRENT_LOCATION", stop.getShowCurrentLocation());

        Analytics.logEvent(Analytics.LoadsEvent.STOP_LAUNCH_MAP);
        activity.startActivity(intent);
      });

    } else if (hasStopCoords && isTripPlannerEnabled) {
      stopIcon.setVisibility(View.VISIBLE);
      map.setVisibility(View.GONE);
    } else {
      stopIcon.setVisibility(View.GONE);
      map.setVisibility(View.GONE);
    }

    // On a non-dashboard screen the button also needs trip planning to be off. For example, with
    // credentials and trip planning on, only the dashboard shows navigation, while with trip
    // planning off both screens do.
    if (hasStopCoords && hasHereCredentials && !stop.getPreventNavigation() && !stop.isVia() && (isDashboard || !isTripPlannerEnabled)) {
      navigation.setVisibility(View.VISIBLE);
      navigation.setOnClickListener(clickedView -> {
        Intent intent = createNavigationIntent(activity, stop, load.getId());

        Analytics.logEvent(Analytics.LoadsEvent.STOP_LAUNCH_NAVIGATION);
        // The result comes back to the host's onActivityResult with request code 4444.
        // overridePendingTransition has to follow the start call to apply to this launch.
        activity.startActivityForResult(intent, 4444);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      });
    } else {
      navigation.setVisibility(View.GONE);
    }

    final View actionLayout = v.findViewById(R.id.stop_action_layout);

    // A null or empty action array hides the whole block and leaves its table untouched.
    if (stop.getActions() != null && stop.getActions().length > 0) {
      Log.d(LOG_TAG, "Updating stop actions: " + stop.getActions().length);
      ((TableLayout) actionLayout.findViewById(R.id.action_layout)).removeAllViews();
      // The table was emptied just above, so rebinding this view does not keep rows from an
      // earlier call next to the new buttons.
      ActionUtil.addActionButtons(activity, actionLayout, Arrays.asList(stop.getActions()), resourceManager, load, stop, 2);
      actionLayout.setVisibility(View.VISIBLE);
    } else {
      actionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Appends each non-null part with its trailing separator and skips null parts. For example,
   * address "12 Main St", city "Springfield", state null and postal "62701" give "12 Main St", a
   * newline, then "Springfield, 62701". If all parts are null the result is an empty string.
   */
  static String formatAddress(Stop stop) {
    StringBuilder address = new StringBuilder();
    if (stop.getAddress() != null) {
      address.append(stop.getAddress());
      address.append("\n");
    }
    if (stop.getCity() != null) {
      address.append(stop.getCity());
      address.append(", ");
    }
    if (stop.getState() != null) {
      address.append(stop.getState());
      address.append(" ");
    }
    if (stop.getPostalCode() != null)
      address.append(stop.getPostalCode());
    return address.toString();
  }

  /**
   * The navigation screen with the stop as its destination, for the load (null for none).
   */
  public static Intent createNavigationIntent(Context context, Stop stop, String loadId) {
    Intent intent = new Intent(context, NavigationActivity.class);
    // The stop goes in as a Parcelable inside a nested Bundle stored under ARG_BUNDLE, so a reader
    // must open that bundle to get the destination and load id.
    Bundle bundle = new Bundle();
    bundle.putParcelable(NavigationActivity.ARG_DESTINATION, stop);
    bundle.putString(NavigationActivity.ARG_LOAD_ID, loadId);
    intent.putExtra(NavigationActivity.ARG_BUNDLE, bundle);
    return intent;
  }

  /**
   * Needs at least one stop, because an empty list makes get(-1) throw IndexOutOfBoundsException.
   * The order of getSortedStopList decides which stop is the destination.
   */
  public static Stop findDestination(Load load) {
    List<Stop> stops = load.getSortedStopList();
    return stops.get(stops.size() - 1);
  }
}
