package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view of a screen; a screen that has gone is ignored.
 */
public class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = manager(activity);
        if (manager == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager manager = manager(activity);
        if (manager != null && view != null) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager manager(Activity activity) {
        return activity != null ? (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }
}
