/*
 * Provides the concrete ActivityNavBinding for the activity_nav variant that has no load-detail
 * panel. A static table maps 38 view ids to slots 1 to 38, with the root at slot 0. mapBindings
 * walks the inflated tree into a 39-slot array, and the private constructor casts each slot into
 * the base class's fields. The layout has no variables or expressions, so the dirty-flag and
 * rebind methods only set and clear one bit.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

/**
 * The public constructor takes a root view that is already inflated; the private one receives the
 * slot array that mapBindings filled.
 */
public class ActivityNavBindingImpl extends ActivityNavBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds resource id to array slot pairs. Only views listed here, plus the root, get a slot in
     * the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots start at 1 because mapBindings puts the layout root at slot 0.
        sViewsWithIds.put(R.id.navigation_container, 1);
        sViewsWithIds.put(R.id.options_container, 2);
        sViewsWithIds.put(R.id.icon_restrictions, 3);
        sViewsWithIds.put(R.id.restrictions_text, 4);
        sViewsWithIds.put(R.id.settings, 5);
        sViewsWithIds.put(R.id.start_label, 6);
        sViewsWithIds.put(R.id.start_text, 7);
        sViewsWithIds.put(R.id.end_label, 8);
        sViewsWithIds.put(R.id.end_text, 9);
        sViewsWithIds.put(R.id.summary_container, 10);
        sViewsWithIds.put(R.id.route_summary_dist, 11);
        sViewsWithIds.put(R.id.route_summary_time, 12);
        sViewsWithIds.put(R.id.route_summary_traffic, 13);
        sViewsWithIds.put(R.id.maneuver_container, 14);
        sViewsWithIds.put(R.id.lane_container, 15);
        sViewsWithIds.put(R.id.lane_info, 16);
        sViewsWithIds.put(R.id.speaker, 17);
        sViewsWithIds.put(R.id.maneuver_icon, 18);
        sViewsWithIds.put(R.id.road_icon, 19);
        sViewsWithIds.put(R.id.maneuver_text, 20);
        sViewsWithIds.put(R.id.maneuver_distance, 21);
        sViewsWithIds.put(R.id.coordinator_layout, 22);
        sViewsWithIds.put(R.id.compass, 23);
        sViewsWithIds.put(R.id.route_progress, 24);
        sViewsWithIds.put(R.id.startNavigationContainer, 25);
        sViewsWithIds.put(R.id.startNavigation, 26);
        sViewsWithIds.put(R.id.poi_info, 27);
        sViewsWithIds.put(R.id.poi_name, 28);
        sViewsWithIds.put(R.id.poi_address, 29);
        sViewsWithIds.put(R.id.poi_info_navigate, 30);
        sViewsWithIds.put(R.id.poi_info_cancel, 31);
        sViewsWithIds.put(R.id.navigation_bottom_container, 32);
        sViewsWithIds.put(R.id.street_name, 33);
        sViewsWithIds.put(R.id.miles_navigation, 34);
        sViewsWithIds.put(R.id.eta, 35);
        sViewsWithIds.put(R.id.minutes_navigation, 36);
        sViewsWithIds.put(R.id.hos_scroll, 37);
        // 38 is the highest slot, so the array must hold 39 entries: 38 ids plus the root. This is
        // the 39 passed to mapBindings below. Adding an id here means raising that count and
        // inserting the cast in the private constructor.
        sViewsWithIds.put(R.id.hos_container, 38);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityNavBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 39-slot Object array by matching each view's id against
        // sViewsWithIds. sIncludes is null because the layout has no include tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private ActivityNavBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observable fields to watch. Each cast picks a
        // slot by index; for example, compass is the first view argument and reads slot 23,
        // matching R.id.compass.
        super(bindingComponent, root, 0
            , (com.tordevio.app.navigation.CompassView) bindings[23]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[22]
            , (android.widget.TextView) bindings[8]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[9]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[35]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.HorizontalScrollView) bindings[37]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[15]
            , (com.tordevio.app.navigation.LaneInfoView) bindings[16]
            , null
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ImageView) bindings[18]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[20]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[34]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[36]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[29]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.ImageButton) bindings[31]
            , (android.widget.Button) bindings[30]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[19]
            , (com.tordevio.sdk.util.view.ColoredProgressBar) bindings[24]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[26]
            , (android.widget.FrameLayout) bindings[25]
            , (com.tordevio.app.navigation.AutoResizeTextView) bindings[7]
            , (android.widget.TextView) bindings[33]
            , (android.widget.LinearLayout) bindings[10]
            );
        // Slot 0 is always the layout root that mapBindings recorded. Here it is a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag mapBindings used to recognise the layout root, then setRootTag stores
        // this binding on the root. This is what lets a later bind or DataBindingUtil lookup on
        // the same view find this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The whole layout uses one dirty bit, 0x1, since there are no expressions to
                // track separately.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Before the first invalidateAll, the field starts with all bits set, so a pending
            // bind is also reported during construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so nothing is stored. variableSet stays true for
            // any id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable is registered, so this path never asks for
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all the rebind does, because no view in this layout takes a
            // bound value. hasPendingBindings then returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
