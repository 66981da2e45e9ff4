/*
 * Replacement for the data binding runtime's androidx.databinding.MergedDataBinderMapper: the
 * runtime is not served here. The build's mapper extends it and adds the app's mapper.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapper that asks each mapper added to it in turn.
 */
public class MergedDataBinderMapper extends DataBinderMapper {

    private final List<DataBinderMapper> mMappers = new ArrayList<>();

    /**
     * Unlike the library's version, this adds a repeated mapper class again and adds no dependency
     * mappers.
     */
    public void addMapper(DataBinderMapper mapper) {
        mMappers.add(mapper);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
