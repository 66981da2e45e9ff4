/*
 * Replacement for the data binding runtime's androidx.databinding.DataBinderMapper: the runtime is
 * not served here. Only what the app's bindings and the runtime below call is written.
 */
package androidx.databinding;

import android.view.View;

/**
 * Creates the binding for an inflated layout. The build supplies the app's mapper
 * ({@code androidx.databinding.DataBinderMapperImpl}, which {@link DataBindingUtil} loads).
 */
public abstract class DataBinderMapper {

    /**
     * The binding of the layout whose root view is given, or null when this mapper does not know
     * the layout.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);
}
