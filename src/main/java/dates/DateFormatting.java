package dates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.AppSession;

/**
 * Dates and times as the app shows them, and the region they belong to.
 */
public class DateFormatting {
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
        return new SimpleDateFormat("d.M.yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
