/*
 * Wraps a root view in a data binding and passes zero as the count of observed local fields.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of the activity_map_view layout; the layout binds no variables.
 */
public class ActivityMapViewBinding extends ViewDataBinding {
    public ActivityMapViewBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
