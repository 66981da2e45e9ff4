/*
 * Replacement for the data binding runtime's androidx.databinding.DataBindingComponent: the runtime
 * (androidx.databinding:databinding-runtime) is not served here; the data binding compiler is not
 * run either. Only what the app's checked-in bindings call is written.
 */
package androidx.databinding;

/**
 * The binding adapters a binding uses, when they are instance methods. The app has none, so this
 * is a plain marker that bindings pass along.
 */
public interface DataBindingComponent {
}
