package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler generates this interface in each app;
 * this app's bindings use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
