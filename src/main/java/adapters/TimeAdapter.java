/*
 * Lists pickup times given as epoch milliseconds, one TextView row each, formatted with the
 * device's date and time settings. A tap reports the row's current adapter position to the
 * listener.
 */
package adapters;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

/**
 * The offered pickup times (epoch milliseconds), one row each, shown as date and time; a tap
 * reports the row's position.
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    /**
     * Each element must be a Long, because the cast to long in onBindViewHolder unboxes it; an
     * Integer element would throw ClassCastException.
     */
    private final List times;
    private final OnItemClickListener listener;

    public TimeAdapter(Activity activity, List times, OnItemClickListener listener) {
        this.activity = activity;
        this.times = times;
        this.listener = listener;
    }

    static class TimeHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TimeHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // 16 dp is converted to pixels, so a density of 2.0 gives 32 px of padding on every side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TimeHolder(text);
    }

    @Override
    public void onBindViewHolder(TimeHolder holder, int position) {
        // The value is formatted as medium date, then time; getTimeFormat follows the device's 12-
        // or 24-hour setting.
        Date time = new Date((long) times.get(position));
        holder.text.setText(DateFormat.getMediumDateFormat(activity).format(time) + " "
                + DateFormat.getTimeFormat(activity).format(time));
        // The position is read when the tap happens, not when the row was bound, so it stays
        // correct after items move. It can be RecyclerView.NO_POSITION (-1) while a change is
        // pending.
        holder.text.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return times.size();
    }
}
