package androidx.databinding;

/**
 * Stand-in for androidx.databinding's DataBindingComponent (the data-binding runtime is not
 * served here): the holder of binding adapters, which the app defines none of.
 */
public interface DataBindingComponent {
}
