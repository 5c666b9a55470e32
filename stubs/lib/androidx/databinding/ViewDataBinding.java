package androidx.databinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding's ViewDataBinding (the data-binding runtime is not served
 * here): a binding over an inflated layout; only its root is kept.
 */
public abstract class ViewDataBinding {
    private final View root;

    /**
     * Ignores the component and localFieldCount, which the androidx constructor keeps and uses to
     * size its field observers.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
