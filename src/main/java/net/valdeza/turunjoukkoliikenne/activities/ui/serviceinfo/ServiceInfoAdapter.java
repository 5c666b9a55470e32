/*
 * Filters service-info alerts for one tab and binds them to cards. setData, setSelections and
 * setCategories each replace their input and call refresh, which rebuilds the shown list and
 * redraws every row. hasService looks at all alerts regardless of the filters. A click hands the
 * alert's JSON and the tapped view to the callback given at construction.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.binding.ServicesListItemBinding;

/**
 * The alerts of the service-info data that a tab shows, one card each, and a last empty row that
 * keeps the last card clear of the screen's bottom button (so a list of one row shows nothing).
 * An alert is shown when its category or one of its tags is among the selections, and, once
 * categories are set (a service followed by categories, as the traffic tab sets them), when both
 * its service and its category are among them.
 */
class ServiceInfoAdapter extends RecyclerView.Adapter<ServiceInfoAdapter.Holder> {
    private static final int TYPE_ALERT = 0;
    private static final int TYPE_END = 1;

    private final BiConsumer<JSONObject, View> onClick;
    private JSONArray alerts = new JSONArray();
    /**
     * A raw list compared by contains against category and tag strings; it starts empty, so
     * nothing is shown until selections are set.
     */
    private List selections = new ArrayList();
    /**
     * Null means no service and category filter; any list, even an empty one, applies it.
     */
    private List<String> categories;
    private final List<JSONObject> shown = new ArrayList<>();

    ServiceInfoAdapter(BiConsumer<JSONObject, View> onClick) {
        this.onClick = onClick;
    }

    void setData(JSONObject serviceInfo) {
        JSONArray data = serviceInfo.optJSONArray("alerts");
        // A missing "alerts" array shows no alerts rather than keeping the old ones.
        alerts = data != null ? data : new JSONArray();
        refresh();
    }

    void setSelections(ArrayList selections) {
        this.selections = selections;
        refresh();
    }

    void setCategories(ArrayList<String> categories) {
        this.categories = categories;
        refresh();
    }

    /** True when the data holds an alert of this service (any category). */
    boolean hasService(String service) {
        for (int i = 0; i < alerts.length(); i++) {
            if (service.equals(alerts.optJSONObject(i).optString("service"))) {
                return true;
            }
        }
        return false;
    }

    /** Picks the alerts to show again. */
    void refresh() {
        shown.clear();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.optJSONObject(i);
            // A missing category reads as "", which matches only an empty selection.
            String category = alert.optString("category");
            boolean selected = selections.contains(category);
            JSONArray tags = alert.optJSONArray("tags");
            for (int t = 0; tags != null && t < tags.length(); t++) {
                selected |= selections.contains(tags.optString(t));
            }
            // && binds tighter than ||, so once categories are set, both service and category must
            // be listed. Example: with selections [night], an alert of service tram, category bus
            // and tags [night] is selected. With categories [tram, bus] it is shown; with [tram]
            // it is not.
            if (selected && (categories == null
                    || categories.contains(alert.optString("service")) && categories.contains(category))) {
                shown.add(alert);
            }
        }
        // The whole list is redrawn because any alert may have come or gone.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Plus one for the end row, so an empty filter still gives one item.
        return shown.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < shown.size() ? TYPE_ALERT : TYPE_END;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            View end = new View(parent.getContext());
            // 80 dp in pixels: at density 2.0 the row is at least 160 px high.
            end.setMinimumHeight((int) (80 * parent.getResources().getDisplayMetrics().density));
            return new Holder(end, null);
        }
        ServicesListItemBinding item = ServicesListItemBinding.inflateWithGroup(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(item.getRootView(), item);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The end row has no binding and nothing to fill.
        if (holder.item == null) {
            return;
        }
        JSONObject alert = shown.get(position);
        holder.item.servicesItemDisplayText.setText(alert.optString("title"));
        holder.item.servicesItemDescriptionText.setText(alert.optString("description"));
        // The listener keeps the alert bound here, so a click reports that alert even after
        // refresh changes the list, until the row is bound again.
        holder.itemView.setOnClickListener(v -> onClick.accept(alert, v));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ServicesListItemBinding item;

        Holder(View view, ServicesListItemBinding item) {
            super(view);
            this.item = item;
        }
    }
}
