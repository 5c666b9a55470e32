/*
 * Adapter for the front page tiles. The caller hands it a list (often one built with
 * filterVisibleItems) through getUpdater().setItems(...).dispatchUpdates(), which diffs that list
 * against the shown one by tag and then makes it the shown list. Whether the shown list is
 * allItems itself decides the mode: any other list with reorder off means edit mode. The setters
 * for selection, alerts and progress each redraw every tile. Favourite marks are stored in the
 * "service_pref" shared preferences under "favorite" plus the tag: each toggle writes one, and
 * refresh reads them all back.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.binding.ServicesListItemBinding;

/**
 * The front page tiles. It shows the list it was last handed (through getUpdater), as a list
 * (layout type 0) or a grid (1). In selection (reorder) mode each tile shows its drag handle; in
 * edit mode a tap marks or unmarks a tile as favourite instead of opening it. The service info
 * tile carries the alert count and a new-alerts mark, the Changers tile the progress value.
 */
public class ServiceInfoAdapter extends RecyclerView.Adapter<ServiceInfoAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(LauncherItem item);
    }

    /** The activity's list of every tile. */
    public final List allItems;

    private final Context context;
    private final Comparator comparator;
    private List shown;
    private int layoutType = 0;
    private boolean selectionVisible = false;
    private boolean reorderEnabled = false;
    private boolean alertMarked = false;
    private int badgeCount = 0;
    private boolean progressShown = false;
    private int progressValue = 0;
    private OnItemClickListener clickListener;

    public ServiceInfoAdapter(Context context, Activity activity, Comparator comparator, ArrayList items) {
        this.context = context;
        this.comparator = comparator;
        this.allItems = items;
        // The adapter starts by showing the very list passed in, so shown == allItems until an
        // updater hands over another list; isEditing depends on this identity.
        this.shown = items;
    }

    /** Hands the shown list over and dispatches the changes to the list view. */
    public class Updater {
        private List pending;

        /**
         * Empties shown, so the next dispatchUpdates reports every pending item as an insertion.
         */
        public Updater setInitialItems(List items) {
            shown = new ArrayList();
            pending = items;
            return this;
        }

        public Updater setItems(List items) {
            pending = items;
            return this;
        }

        /**
         * setInitialItems or setItems must be called first; with pending still null,
         * getNewListSize would throw.
         */
        public void dispatchUpdates() {
            final List before = shown;
            final List after = pending;
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override public int getOldListSize() { return before.size(); }
                @Override public int getNewListSize() { return after.size(); }
                // The same tag means the same tile, so a reorder is dispatched as moves rather
                // than as removals and insertions.
                @Override public boolean areItemsTheSame(int o, int n) {
                    return ((LauncherItem) before.get(o)).getTag().equals(((LauncherItem) after.get(n)).getTag());
                }
                // Contents count as unchanged only for the very same object, so a tile rebuilt
                // from a new bundle is redrawn even when its fields match.
                @Override public boolean areContentsTheSame(int o, int n) {
                    return before.get(o) == after.get(n);
                }
            });
            // shown has to be replaced before dispatching, because the notifications make the
            // RecyclerView read getItemCount and bind from shown.
            shown = after;
            diff.dispatchUpdatesTo(ServiceInfoAdapter.this);
        }
    }

    public Updater getUpdater() {
        return new Updater();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
        notifyDataSetChanged();
    }

    public void setReorderEnabled(boolean enabled) {
        reorderEnabled = enabled;
    }

    /** Takes the orders the items now carry and sorts the shown list by them. */
    public void setItemOrder(List ordered) {
        // Sorts the shown list in place; when shown is allItems, this also reorders the activity's
        // own list.
        Collections.sort(shown, comparator);
        notifyDataSetChanged();
    }

    /** Every tile, favourites first, in their order. */
    public List filterVisibleItems(List items) {
        // Copies the list before sorting, so the caller's list keeps its order. Collections.sort
        // is stable, so favourites move to the front in their sorted order: sorted A, B*, C, D*
        // becomes B*, D*, A, C.
        List result = new ArrayList(items);
        Collections.sort(result, comparator);
        List favorites = new ArrayList();
        for (Object item : result) {
            if (((LauncherItem) item).isFavorite()) {
                favorites.add(item);
            }
        }
        // removeAll uses equals, which LauncherItem does not override, so only those very objects
        // are removed.
        result.removeAll(favorites);
        result.addAll(0, favorites);
        return result;
    }

    /** Reads the favourite marks again and redraws the tiles. */
    public void refresh() {
        SharedPreferences prefs = context.getSharedPreferences("service_pref", Context.MODE_PRIVATE);
        for (Object item : allItems) {
            LauncherItem tile = (LauncherItem) item;
            // A tile with no stored mark becomes a non-favourite.
            tile.setFavorite(prefs.getBoolean("favorite" + tile.getTag(), false));
        }
        notifyDataSetChanged();
    }

    public boolean isGridLayout() {
        return layoutType == 1;
    }

    /** Switches to the layout type and gives the list to show in it. */
    public List layoutItems(int type) {
        layoutType = type;
        notifyDataSetChanged();
        // Returns the shown list itself, so any change the caller makes to it changes what the
        // adapter shows.
        return shown;
    }

    /** Shows or hides the new-alerts mark on the service info tile. */
    public void setDragEnabled(Boolean marked) {
        // A null argument counts as false.
        alertMarked = Boolean.TRUE.equals(marked);
        notifyDataSetChanged();
    }

    public void setProgressValue(boolean visible, int value) {
        progressShown = visible;
        progressValue = value;
        notifyDataSetChanged();
    }

    public void setBadgeCount(Integer count) {
        badgeCount = count != null ? count : 0;
        notifyDataSetChanged();
    }

    /** Moves a dragged tile; the activity's list follows, as it is the one shown outside edit mode. */
    void moveItem(int from, int to) {
        // Drags are ignored outside reorder mode, and so are positions out of range, such as -1
        // for a holder not yet laid out.
        if (!reorderEnabled || from < 0 || to < 0 || from >= shown.size() || to >= shown.size()) {
            return;
        }
        // The tile is removed and then inserted at the target: moving 0 to 2 in A, B, C, D gives
        // B, C, A, D, which matches notifyItemMoved(0, 2).
        shown.add(to, shown.remove(from));
        notifyItemMoved(from, to);
    }

    private boolean isEditing() {
        return shown != allItems && !reorderEnabled;
    }

    private void toggleFavorite(LauncherItem item) {
        item.setFavorite(!item.isFavorite());
        // The mark is stored under the same key that refresh reads, and apply() writes it in the
        // background.
        context.getSharedPreferences("service_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("favorite" + item.getTag(), item.isFavorite()).apply();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the current layout type as its view type; holders of the other type
        // then sit in a separate recycle pool and are not reused after a switch.
        return layoutType;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(ServicesListItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LauncherItem item = (LauncherItem) shown.get(position);
        ServicesListItemBinding b = holder.binding;
        boolean grid = layoutType == 1;
        // Grid tiles show the short title and hide the description; list rows show the header with
        // the description.
        b.servicesItemDisplayText.setText(grid ? item.getTitle() : item.getHeader());
        b.servicesItemDescriptionText.setText(item.getDescription());
        b.servicesItemDescription.setVisibility(grid ? View.GONE : View.VISIBLE);
        // An icon of 0 is the bundle's default when none was given, so no image is set.
        if (item.getIcon() != 0) {
            b.serviceItemDisplayIcon.setImageResource(item.getIcon());
        }
        b.adjustPositionIcon.setVisibility(selectionVisible ? View.VISIBLE : View.GONE);
        // The favourite slot appears on favourites, and in edit mode on every tile as the place to
        // tap. The star inside is made invisible rather than gone, so the slot keeps its size.
        b.favoriteIconLayout.setVisibility(item.isFavorite() || isEditing() ? View.VISIBLE : View.GONE);
        b.favoriteIconContent.setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        // Only the "TYPE_SERVICE_INFO" tile carries alerts and only the "TYPE_CHANGERS" tile the
        // progress. The label reads, for example, "40 %" on the Changers tile and the badge count
        // elsewhere; that count can read "0" when only the mark is on.
        boolean alerts = "TYPE_SERVICE_INFO".equals(item.getTag()) && (alertMarked || badgeCount > 0);
        boolean progress = "TYPE_CHANGERS".equals(item.getTag()) && progressShown;
        b.alertTagLayout.setVisibility(alerts || progress ? View.VISIBLE : View.GONE);
        b.alertTagNumber.setText(progress ? progressValue + " %" : String.valueOf(badgeCount));
        b.getRootView().setOnClickListener(v -> {
            // In edit mode a tap toggles the favourite; in reorder mode a tap does nothing, which
            // leaves the long press free for dragging.
            if (isEditing()) {
                toggleFavorite(item);
            } else if (!reorderEnabled && clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ServicesListItemBinding binding;

        Holder(ServicesListItemBinding binding) {
            super(binding.getRootView());
            this.binding = binding;
        }
    }
}
