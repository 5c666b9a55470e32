package util;

import android.app.Activity;
import android.util.Log;

/**
 * Screen views for analytics. The app ships no analytics service, so a view is only logged.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackScreen(Activity activity) {
        if (activity != null) {
            Log.d("AnalyticsTracker", "screen " + activity.getClass().getSimpleName());
        }
    }
}
