/*
 * Connects a dialog layout's views to typed fields and holds one RouteOptions variable. The public
 * constructor has mapBindings walk the inflated root and put each view that has an id into the
 * array slot given by sViewsWithIds. The cast views then go to the parent constructor in a fixed
 * order. One mDirtyFlags long, read and written under the object lock, tracks pending work:
 * invalidateAll sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is nonzero.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.BR;
import com.tordevio.app.R;

public class DialogHosOptionsBindingImpl extends DialogHosOptionsBinding {

    /**
     * The layout pulls in no other layouts, so mapBindings gets null for its include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is left for the root, which has
     * no entry here. Example: R.id.hos_done_button maps to 2, so that view lands in bindings[2]
     * and reaches the parent constructor cast to a Button.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.done_container, 1);
        sViewsWithIds.put(R.id.hos_done_button, 2);
        sViewsWithIds.put(R.id.hos_scroll_view, 3);
        sViewsWithIds.put(R.id.start_time_row, 4);
        sViewsWithIds.put(R.id.start_time_value, 5);
        sViewsWithIds.put(R.id.start_time_container, 6);
        sViewsWithIds.put(R.id.start_time_picker, 7);
        sViewsWithIds.put(R.id.start_time_save, 8);
        sViewsWithIds.put(R.id.start_time_clear, 9);
        sViewsWithIds.put(R.id.start_stop_container, 10);
        sViewsWithIds.put(R.id.start_stop_label, 11);
        sViewsWithIds.put(R.id.start_spinner, 12);
        sViewsWithIds.put(R.id.start_stop_divider, 13);
        sViewsWithIds.put(R.id.simulation_layout, 14);
        sViewsWithIds.put(R.id.show_hos, 15);
        sViewsWithIds.put(R.id.duration_row, 16);
        sViewsWithIds.put(R.id.duration_value, 17);
        sViewsWithIds.put(R.id.duration_container, 18);
        sViewsWithIds.put(R.id.duration_time_picker, 19);
        sViewsWithIds.put(R.id.duration_time_save, 20);
        sViewsWithIds.put(R.id.duration_time_clear, 21);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * 22 is the array size: the root in slot 0 plus the 21 id'd views in slots 1 to 21. The count
     * has to stay one more than the largest slot in sViewsWithIds.
     */
    public DialogHosOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private DialogHosOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's real class in the layout, or a ClassCastException is
        // thrown. The 0 means no field of this binding is observed for changes.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.Button) bindings[21]
            , (android.widget.TimePicker) bindings[19]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[2]
            , (android.widget.ScrollView) bindings[3]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[15]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.Spinner) bindings[12]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.view.View) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TimePicker) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root holds no id entry, so its tag is cleared once the view is kept in a field;
        // setRootTag then attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after every field is set, so the first rebind pass sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, replacing the all-ones start value, so the binding reports
                // pending work until the next executeBindings.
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
        // Only BR.hosOptions is accepted, and the value must be a RouteOptions or null or the cast
        // throws ClassCastException; any other id changes nothing and returns false.
        if (BR.hosOptions == variableId) {
            setHosOptions((com.here.android.mpa.routing.RouteOptions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHosOptions(@Nullable com.here.android.mpa.routing.RouteOptions HosOptions) {
        // Stores the reference only: no dirty bit is set and executeBindings reads nothing, so no
        // view changes when this is called.
        this.mHosOptions = HosOptions;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is never a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole rebind; hasPendingBindings then returns false until
            // invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
