/*
 * Builds the concrete binding for the trip planner map layout, which nests a second binding for an
 * included layout. mapBindings fills a 20-slot array from the id table and the include table. The
 * nested binding is then registered as observed field 0, so its changes set bit 0x1 here.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward to that
 * nested binding as well, keeping the two in step.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.BR;
import com.tordevio.app.R;

public class TripPlannerMapBindingImpl extends TripPlannerMapBinding {

    /**
     * Sized to the 20 slots. It says slot 1 holds the included trip_planner_hos layout, whose
     * binding goes into slot 2.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids to slots 3 to 19; slots 0 to 2 are filled from tags and the include table instead.
     * Example: R.id.route_to_stop maps to 19, and bindings[19] becomes routeToStop.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(1
            , new String[] {"trip_planner_hos"}
            , new int[] {2}
            , new int[] {R.layout.trip_planner_hos});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.map_container, 3);
        sViewsWithIds.put(R.id.edit_pin_marker, 4);
        sViewsWithIds.put(R.id.load_work_progress, 5);
        sViewsWithIds.put(R.id.poi_info, 6);
        sViewsWithIds.put(R.id.poi_top_container, 7);
        sViewsWithIds.put(R.id.poi_name, 8);
        sViewsWithIds.put(R.id.poi_info_cancel, 9);
        sViewsWithIds.put(R.id.poi_scroll, 10);
        sViewsWithIds.put(R.id.poi_address, 11);
        sViewsWithIds.put(R.id.poi_info_add_stop, 12);
        sViewsWithIds.put(R.id.coordinator_layout, 13);
        sViewsWithIds.put(R.id.policy_button, 14);
        sViewsWithIds.put(R.id.move_pin_button, 15);
        sViewsWithIds.put(R.id.cancel_move_pin_button, 16);
        sViewsWithIds.put(R.id.route_progress, 17);
        sViewsWithIds.put(R.id.work_overview_text, 18);
        sViewsWithIds.put(R.id.route_to_stop, 19);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public TripPlannerMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 covers the root, the include container, the included binding and 17 id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private TripPlannerMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed field, used for workHosBar; slot 2 is cast to a binding, not
        // a View.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[16]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[13]
            , (android.widget.ImageView) bindings[4]
            , (com.tordevio.sdk.util.view.ColoredProgressBar) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.Button) bindings[15]
            , (android.widget.TextView) bindings[11]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.Button) bindings[12]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ScrollView) bindings[10]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.tordevio.app.loads.PolicyButton) bindings[14]
            , (com.tordevio.sdk.util.view.ColoredProgressBar) bindings[17]
            , (android.widget.Button) bindings[19]
            , (com.tordevio.app.databinding.TripPlannerHosBinding) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[18]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the nested binding so its rebinds are tied to this one and its changes arrive
        // in onFieldChange.
        setContainedBinding(this.workHosBar);
        // Slot 1 has no id entry, so mapBindings found it by tag; the tag is cleared once the view
        // is held in a field.
        this.workOverviewBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Also dirties the nested binding so both rebind together.
        workHosBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the nested binding counts as pending here too.
        if (workHosBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist here; every id returns true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the nested binding follows the same lifecycle.
        workHosBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is workHosBar, the only observed field.
        switch (localFieldId) {
            case 0 :
                return onChangeWorkHosBar((com.tordevio.app.databinding.TripPlannerHosBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWorkHosBar(com.tordevio.app.databinding.TripPlannerHosBinding WorkHosBar, int fieldId) {
        switch (fieldId) {
            // Only a whole-binding change sets bit 0x1 and returns true; other property ids are
            // ignored.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clears this binding's flags first, then runs any pending bindings of the nested layout.
        executeBindingsOn(workHosBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
