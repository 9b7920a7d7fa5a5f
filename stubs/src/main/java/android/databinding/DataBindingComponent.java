/*
 * Stand-in for android.databinding.DataBindingComponent of the Android data-binding runtime
 * (not served here). The real one is generated with a getter per class of instance binding
 * adapters; no generated binding of this app calls one, so it is empty.
 */
package android.databinding;

public interface DataBindingComponent {
}
