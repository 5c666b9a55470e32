/*
 * Exposes one shared instance; both methods write a debug-level line to the log under the tag
 * AnalyticsTracker.
 */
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
            // Logs the activity's simple class name, so a screen shows as, for example,
            // LoginActivity.
            Log.d("AnalyticsTracker", "screen " + activity.getClass().getSimpleName());
        }
    }

    // Purchase and payment

    /** An event with its detail (a payment error and its text); logged like the screen views. */
    public void logEvent(String event, String detail) {
        // A null event or detail prints as the text null.
        Log.d("AnalyticsTracker", event + " " + detail);
    }
}
