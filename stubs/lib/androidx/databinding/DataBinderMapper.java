package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for androidx.databinding's DataBinderMapper (the data-binding runtime is not served
 * here): maps a layout id to the binding of an inflated view.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int localId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
