package util;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of a screen.
 */
public class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
