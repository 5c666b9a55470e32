/*
 * Turns epoch milliseconds into display text and into the backend's text form, and reads backend
 * text back into milliseconds; one shared instance serves all callers. Every call builds its own
 * SimpleDateFormat, so no formatter is shared between threads, and all of them use the default
 * time zone. The region is not kept here but read from the AppSession singleton on every call.
 */
package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.AppSession;

/**
 * Dates and times as the app shows them and as the backend sends them ("yyyy-MM-dd HH:mm:ss",
 * the device's time zone), and the region they belong to.
 */
public class DateFormatting {
    private static final String BACKEND_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final DateFormatting instance = new DateFormatting();

    public static DateFormatting getInstance() {
        return instance;
    }

    /**
     * The region the session is set to.
     */
    public String getRegion() {
        return AppSession.getInstance().getRegion();
    }

    public String formatTime(long millis) {
        // Uses the device locale, unlike the backend methods, which fix English so digits read the
        // same on every device.
        return new SimpleDateFormat("d.M.yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** The current time in epoch milliseconds. */
    public long now() {
        return System.currentTimeMillis();
    }

    public Date getCurrentDate() {
        return new Date(now());
    }

    /** A time in the backend's format. */
    public String format(long millis) {
        return new SimpleDateFormat(BACKEND_FORMAT, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Reads a time in the backend's format (a date alone means its midnight).
     *
     * @return epoch milliseconds, 0 for an empty or unreadable text
     */
    public long parseMillis(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String value = text.trim();
        try {
            // The length picks the pattern: up to ten characters means a date alone, anything
            // longer the full date-and-time pattern.
            return new SimpleDateFormat(value.length() > 10 ? BACKEND_FORMAT : "yyyy-MM-dd", Locale.ENGLISH).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
