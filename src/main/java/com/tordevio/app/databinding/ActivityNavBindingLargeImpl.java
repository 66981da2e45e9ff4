/*
 * Provides the concrete ActivityNavBinding for the activity_nav variant that includes the
 * load-detail FrameLayout. The layout's views are gathered into a 40-slot array: 39 mapped ids
 * plus the root at slot 0. The private constructor then passes them to the base class in its
 * alphabetical field order. The dirty-flag methods work the same way as in ActivityNavBindingImpl:
 * one bit is set by invalidateAll and cleared by executeBindings.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

/**
 * Unlike ActivityNavBindingImpl, this variant fills loadDetailContainer with a real view.
 */
public class ActivityNavBindingLargeImpl extends ActivityNavBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every slot here is one higher than in ActivityNavBindingImpl, because load_detail_container
     * takes slot 1. For example, navigation_container is slot 2 here and slot 1 there.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // This entry is what lets loadDetailContainer receive a view in this variant.
        sViewsWithIds.put(R.id.load_detail_container, 1);
        sViewsWithIds.put(R.id.navigation_container, 2);
        sViewsWithIds.put(R.id.options_container, 3);
        sViewsWithIds.put(R.id.icon_restrictions, 4);
        sViewsWithIds.put(R.id.restrictions_text, 5);
        sViewsWithIds.put(R.id.settings, 6);
        sViewsWithIds.put(R.id.start_label, 7);
        sViewsWithIds.put(R.id.start_text, 8);
        sViewsWithIds.put(R.id.end_label, 9);
        sViewsWithIds.put(R.id.end_text, 10);
        sViewsWithIds.put(R.id.summary_container, 11);
        sViewsWithIds.put(R.id.route_summary_dist, 12);
        sViewsWithIds.put(R.id.route_summary_time, 13);
        sViewsWithIds.put(R.id.route_summary_traffic, 14);
        sViewsWithIds.put(R.id.maneuver_container, 15);
        sViewsWithIds.put(R.id.lane_container, 16);
        sViewsWithIds.put(R.id.lane_info, 17);
        sViewsWithIds.put(R.id.speaker, 18);
        sViewsWithIds.put(R.id.maneuver_icon, 19);
        sViewsWithIds.put(R.id.road_icon, 20);
        sViewsWithIds.put(R.id.maneuver_text, 21);
        sViewsWithIds.put(R.id.maneuver_distance, 22);
        sViewsWithIds.put(R.id.coordinator_layout, 23);
        sViewsWithIds.put(R.id.compass, 24);
        sViewsWithIds.put(R.id.route_progress, 25);
        sViewsWithIds.put(R.id.startNavigationContainer, 26);
        sViewsWithIds.put(R.id.startNavigation, 27);
        sViewsWithIds.put(R.id.poi_info, 28);
        sViewsWithIds.put(R.id.poi_name, 29);
        sViewsWithIds.put(R.id.poi_address, 30);
        sViewsWithIds.put(R.id.poi_info_navigate, 31);
        sViewsWithIds.put(R.id.poi_info_cancel, 32);
        sViewsWithIds.put(R.id.navigation_bottom_container, 33);
        sViewsWithIds.put(R.id.street_name, 34);
        sViewsWithIds.put(R.id.miles_navigation, 35);
        sViewsWithIds.put(R.id.eta, 36);
        sViewsWithIds.put(R.id.minutes_navigation, 37);
        sViewsWithIds.put(R.id.hos_scroll, 38);
        // Slot 39 is the highest, so the array size is 39 + 1 = 40, counting the root at slot 0.
        sViewsWithIds.put(R.id.hos_container, 39);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityNavBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 40 must match the highest slot in sViewsWithIds plus one. A smaller value would
        // leave no room for the last views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    private ActivityNavBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical order, not slot order. For example,
        // compass reads slot 24 and loadDetailContainer reads slot 1.
        super(bindingComponent, root, 0
            , (com.tordevio.app.navigation.CompassView) bindings[24]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[23]
            , (android.widget.TextView) bindings[9]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[10]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[36]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.HorizontalScrollView) bindings[38]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[16]
            , (com.tordevio.app.navigation.LaneInfoView) bindings[17]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[19]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[21]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[35]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[37]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[30]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.ImageButton) bindings[32]
            , (android.widget.Button) bindings[31]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[20]
            , (com.tordevio.sdk.util.view.ColoredProgressBar) bindings[25]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.TextView) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[27]
            , (android.widget.FrameLayout) bindings[26]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[8]
            , (android.widget.TextView) bindings[34]
            , (android.widget.LinearLayout) bindings[11]
            );
        // Slot 0 holds the root RelativeLayout that mapBindings found.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so the base bind method returns this instance for
        // the view instead of building another.
        setRootTag(root);
        // Starts with the dirty bit set, so the first executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because no expression is bound.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout, so any variableId is reported as set and nothing
        // changes.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to 0 ends the pending state that hasPendingBindings reports; no view
            // values are written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
