/*
 * Lists the subjects under the given tag groups of the stored alerts.json and lets the user toggle
 * them. The constructor reads the file once and flattens each group's "tags" object, which maps an
 * id to a display name, into {id, name} pairs in tagGroups order. Rows read the shown list, which
 * starts as all subjects and is replaced by the filter's result. selections is the caller's own
 * list, read to mark each row, and a tapped row is rebound so whatever the callback changed shows
 * at once.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.binding.ServicesListItemBinding;
import storage.AppStorage;

/**
 * The subjects (tags) of the given tag groups of the stored alerts.json, one row each, marked
 * while selected. A tap toggles the subject through the callback; the filter keeps the rows
 * whose name holds the query.
 */
class ServiceInfoSearchAdapter extends RecyclerView.Adapter<ServiceInfoSearchAdapter.Holder> implements Filterable {
    private final Consumer<String> onToggle;
    private final List selections;
    /** Each entry is {id, name}. */
    private final List<String[]> subjects = new ArrayList<>();
    /**
     * Replaced, never changed in place, so filtering never alters the full list.
     */
    private List<String[]> shown;

    ServiceInfoSearchAdapter(Consumer<String> onToggle, ArrayList<String> tagGroups, ArrayList selections) {
        this.onToggle = onToggle;
        this.selections = selections;
        JSONObject data = AppStorage.getInstance().readJson(AppStorage.getInstance().fileFor("alerts.json"));
        JSONObject groups = data != null ? data.optJSONObject("tag_groups") : null;
        // Missing data, no tag_groups or a null tagGroups leave the list empty; a group key not in
        // the file is skipped.
        for (int g = 0; groups != null && tagGroups != null && g < tagGroups.size(); g++) {
            JSONObject group = groups.optJSONObject(tagGroups.get(g));
            JSONObject tags = group != null ? group.optJSONObject("tags") : null;
            if (tags != null) {
                Iterator<String> ids = tags.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    // A subject in two of the groups gets two rows.
                    subjects.add(new String[] {id, tags.optString(id)});
                }
            }
        }
        shown = subjects;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // A null or empty query matches every name, as each string contains ""; example:
                // "Bus" becomes "bus" and matches "City bus lines".
                String text = query == null ? "" : query.toString().toLowerCase(Locale.ROOT);
                List<String[]> found = new ArrayList<>();
                // Runs on the Filter's worker thread, over subjects, which nothing changes after
                // the constructor.
                for (String[] subject : subjects) {
                    if (subject[1].toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(subject);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // publishResults runs on the UI thread, so rows are only swapped there.
                shown = (List<String[]>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ServicesListItemBinding.inflateWithGroup(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String[] subject = shown.get(position);
        holder.item.servicesItemDisplayText.setText(subject[1]);
        // INVISIBLE rather than GONE keeps the icon's space, so every row lines up.
        holder.item.favoriteIconContent.setVisibility(selections.contains(subject[0]) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            onToggle.accept(subject[0]);
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ServicesListItemBinding item;

        Holder(ServicesListItemBinding item) {
            super(item.getRootView());
            this.item = item;
        }
    }
}
