/*
 * ItemTouchHelper asks this callback about every gesture. The reorder flag controls both
 * long-press dragging and the allowed drag directions, and each accepted move is passed on to
 * ServiceInfoAdapter.moveItem. The adapter has its own reorder flag as well, so both have to be
 * switched together.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags the front page tiles to a new place while reorder mode is on; no swiping.
 */
public class LauncherTouchCallback extends ItemTouchHelper.Callback {
    private ServiceInfoAdapter adapter;
    private boolean reorderEnabled = false;

    public LauncherTouchCallback(ServiceInfoAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Call this whenever the RecyclerView gets a new adapter, or moves keep going to the old one.
     */
    public void setAdapter(ServiceInfoAdapter adapter) {
        this.adapter = adapter;
    }

    public void setReorderEnabled(boolean enabled) {
        reorderEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return reorderEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // With reorder off, zero drag flags block dragging altogether; the swipe flags are always
        // zero.
        return makeMovementFlags(reorderEnabled ? drag : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returning true tells ItemTouchHelper that the move was taken, even when moveItem
        // returned early and left the list as it was.
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
