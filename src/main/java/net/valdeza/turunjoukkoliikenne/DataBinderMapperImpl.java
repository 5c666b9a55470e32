/*
 * Maps the one layout this module binds, activity_map_view, to its generated binding class for the
 * data binding framework. The static table turns the layout resource id into the internal index 1,
 * and getDataBinder uses that index plus the root view's tag to build an ActivityMapViewBinding.
 * getLayoutId does the reverse lookup from tag to resource id. collectDependencies adds the base
 * adapters mapper, so the framework also consults that mapper.
 */
package net.valdeza.turunjoukkoliikenne;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import net.payiq.kilpilahti.R;

import binding.ActivityMapViewBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so 0 means this mapper does not handle the
     * layout; real entries start at 1.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.activity_map_view, 1);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        int layoutId = layoutIds.get(i);
        // An unknown layout id looks up as 0 and falls through to return null, leaving it to the
        // other mappers.
        if (layoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (layoutId != 1) {
                return null;
            }
            // The tag must match this exact string. Any other non-null tag throws instead of
            // returning null.
            if ("layout/activity_map_view_0".equals(tag)) {
                return new ActivityMapViewBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_map_view is invalid. Received: " + tag);
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int i) {
        // Returns null for a null or empty array, an unknown layout, or a tagged first view. It
        // throws only when the layout is known and the first view has no tag.
        if (views == null || views.length == 0 || layoutIds.get(i) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if ("layout/activity_map_view_0".equals(tag)) {
            return R.layout.activity_map_view;
        }
        return 0;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // No binding ids are named here, so every id gives null.
        return null;
    }
}
