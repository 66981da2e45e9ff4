/*
 * Builds the concrete binding for the route options dialog layout. mapBindings collects the views
 * of the inflated layout into a 28-slot array by the slot numbers in sViewsWithIds, and the
 * constructor passes them cast to the parent's fields. One RouteOptions variable can be set by id
 * through setVariable or directly. Pending work lives in mDirtyFlags, guarded by the object lock:
 * invalidateAll sets bit 0x2 and schedules a rebind, executeBindings clears the flags, and
 * hasPendingBindings tests them.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.BR;
import com.tordevio.app.R;

public class DialogRouteOptionsBindingImpl extends DialogRouteOptionsBinding {

    /**
     * No included layouts, so mapBindings receives null for its include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers decide which argument each view becomes. Example: R.id.avoid_dirt_roads maps to
     * 11, mapBindings stores that view in bindings[11], and bindings[11] is the first view
     * argument below, so it ends up in the avoidDirtRoads field.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.done_container, 1);
        sViewsWithIds.put(R.id.done_button, 2);
        sViewsWithIds.put(R.id.debug_section_header, 3);
        sViewsWithIds.put(R.id.simulation_layout, 4);
        sViewsWithIds.put(R.id.use_simulation, 5);
        sViewsWithIds.put(R.id.mapMode, 6);
        sViewsWithIds.put(R.id.satellite_view, 7);
        sViewsWithIds.put(R.id.show_truck_attributes, 8);
        sViewsWithIds.put(R.id.here_options_container, 9);
        sViewsWithIds.put(R.id.avoid_toll_roads, 10);
        sViewsWithIds.put(R.id.avoid_dirt_roads, 11);
        sViewsWithIds.put(R.id.avoid_tunnels, 12);
        sViewsWithIds.put(R.id.truckType, 13);
        sViewsWithIds.put(R.id.label_truck_height, 14);
        sViewsWithIds.put(R.id.truck_height, 15);
        sViewsWithIds.put(R.id.label_truck_length, 16);
        sViewsWithIds.put(R.id.truck_length, 17);
        sViewsWithIds.put(R.id.label_limited_weight, 18);
        sViewsWithIds.put(R.id.truck_weight, 19);
        sViewsWithIds.put(R.id.label_weight_per_axle, 20);
        sViewsWithIds.put(R.id.weight_per_axle, 21);
        sViewsWithIds.put(R.id.label_truck_width, 22);
        sViewsWithIds.put(R.id.truck_width, 23);
        sViewsWithIds.put(R.id.trailer_count, 24);
        sViewsWithIds.put(R.id.hazardous_label, 25);
        sViewsWithIds.put(R.id.hazardous, 26);
        sViewsWithIds.put(R.id.tunnelCategory, 27);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * 28 is the root in slot 0 plus 27 id'd views; raising the largest slot without raising this
     * count would overflow the array.
     */
    public DialogRouteOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private DialogRouteOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent's alphabetical field order, not slot order; each cast
        // must match the view's class in the layout or a ClassCastException is thrown. The 0 means
        // no observed fields.
        super(bindingComponent, root, 0
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[11]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[10]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.tordevio.app.navigation.MultiSpinner) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Spinner) bindings[6]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[7]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[8]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Spinner) bindings[24]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[15]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[17]
            , (android.widget.Spinner) bindings[13]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[19]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[23]
            , (android.widget.Spinner) bindings[27]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[5]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[21]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root has no id entry, so its tag is cleared once the view is kept here; setRootTag
        // then attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes after all fields are assigned so the first rebind pass sees them set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones start value with 0x2, the only bit this class sets.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only BR.routeOptions matches; the value must be a RouteOptions or null or the cast fails
        // with ClassCastException. Other ids return false and change nothing.
        if (BR.routeOptions == variableId) {
            setRouteOptions((com.here.android.mpa.routing.RouteOptions) variable);
            variableSet = true;
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRouteOptions(@Nullable com.here.android.mpa.routing.RouteOptions RouteOptions) {
        // Stores the reference only, with no dirty bit set and no rebind requested, so no view is
        // updated from it.
        this.mRouteOptions = RouteOptions;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound to views; clearing the flags is all a rebind does, and
            // hasPendingBindings stays false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
