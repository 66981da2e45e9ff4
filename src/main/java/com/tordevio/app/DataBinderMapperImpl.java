/*
 * Maps a layout resource ID and its inflated root view to the binding object for that view. A
 * static table turns the app's resource IDs into small local codes, and getDataBinder switches on
 * the code, then picks the binding class by comparing the root view's tag string. A layout not in
 * the table yields null. A known layout whose view has no tag, or an unexpected tag, fails with an
 * exception instead of returning null.
 */
package com.tordevio.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.databinding.ActivityNavBindingImpl;
import com.tordevio.app.databinding.ActivityNavBindingLargeImpl;
import com.tordevio.app.databinding.DialogHosOptionsBindingImpl;
import com.tordevio.app.databinding.DialogRouteOptionsBindingImpl;
import com.tordevio.app.databinding.TripPlannerHosBindingImpl;
import com.tordevio.app.databinding.TripPlannerMapBindingImpl;

/**
 * The data binding compiler's mapper for the app's layouts (written by hand in its style): picks
 * the binding class from the layout and the root view's tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 must mean
   * a layout this mapper doesn't know.
   */
  private static final int LAYOUT_ACTIVITYNAV = 1;

  private static final int LAYOUT_DIALOGHOSOPTIONS = 2;

  private static final int LAYOUT_DIALOGROUTEOPTIONS = 3;

  private static final int LAYOUT_TRIPPLANNERHOS = 4;

  private static final int LAYOUT_TRIPPLANNERMAP = 5;

  /**
   * Sized for the five entries put in the static block below; it is filled once when the class
   * loads and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_nav, LAYOUT_ACTIVITYNAV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_hos_options, LAYOUT_DIALOGHOSOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_route_options, LAYOUT_DIALOGROUTEOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trip_planner_hos, LAYOUT_TRIPPLANNERHOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trip_planner_map, LAYOUT_TRIPPLANNERMAP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNAV: {
          // activity_nav has two variants, and the tag names the resource folder the view was
          // inflated from. A view from layout-large gets ActivityNavBindingLargeImpl, and one from
          // the default folder gets ActivityNavBindingImpl.
          if ("layout/activity_nav_0".equals(tag)) {
            return new ActivityNavBindingImpl(component, view);
          }
          if ("layout-large/activity_nav_0".equals(tag)) {
            return new ActivityNavBindingLargeImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_nav is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGHOSOPTIONS: {
          if ("layout/dialog_hos_options_0".equals(tag)) {
            return new DialogHosOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_hos_options is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGROUTEOPTIONS: {
          if ("layout/dialog_route_options_0".equals(tag)) {
            return new DialogRouteOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_route_options is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPPLANNERHOS: {
          if ("layout/trip_planner_hos_0".equals(tag)) {
            return new TripPlannerHosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_planner_hos is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPPLANNERMAP: {
          if ("layout/trip_planner_map_0".equals(tag)) {
            return new TripPlannerMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_planner_map is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout ID isn't in the lookup table; every known code either returns a
    // binding or throws above.
    return null;
  }
}
