/*
 * Tells DiffUtil how shown pickup times (milliseconds) map to offered ones (texts). Each new text
 * is parsed to milliseconds by DateFormatting and compared with the old value at that position.
 * Contents count as unchanged exactly when the times match, since a time carries nothing else.
 */
package util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import dates.DateFormatting;

/**
 * The change from the listed pickup times (epoch milliseconds) to the times the backend offers
 * (its "yyyy-MM-dd HH:mm:ss" texts).
 */
public class TimeListTask extends DiffUtil.Callback {
    private final List<Long> oldTimes;
    private final List<String> newTimes;

    public TimeListTask(List<Long> oldTimes, List<String> newTimes) {
        this.oldTimes = oldTimes;
        this.newTimes = newTimes;
    }

    @Override
    public int getOldListSize() {
        return oldTimes.size();
    }

    @Override
    public int getNewListSize() {
        return newTimes.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return oldTimes.get(oldPosition) == DateFormatting.getInstance().parseMillis(newTimes.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return areItemsTheSame(oldPosition, newPosition);
    }
}
