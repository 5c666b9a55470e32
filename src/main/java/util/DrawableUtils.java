package util;

import android.content.Context;

import dates.DateFormatting;
import net.payiq.kilpilahti.R;

/**
 * Texts and drawables the screens share.
 */
public class DrawableUtils {
    private DrawableUtils() {
    }

    /** "From <time>" for a ticket's start of validity. */
    public static CharSequence formatValidFrom(Context context, long millis) {
        return context.getString(R.string.valid_from_format, DateFormatting.getInstance().formatTime(millis));
    }

    /** "Until <time>" for a ticket's end of validity. */
    public static CharSequence formatValidTo(Context context, long millis) {
        return context.getString(R.string.valid_to_format, DateFormatting.getInstance().formatTime(millis));
    }
}
