/*
 * Data binding mapper whose constructor adds the app's own DataBinderMapperImpl to the merged
 * list, so binding lookups reach the app's layouts.
 */
package androidx.databinding;

/**
 * The build's data binding mapper (the compiler's output, written by hand in its style): the
 * app's mapper merged in.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.tordevio.app.DataBinderMapperImpl());
  }
}
