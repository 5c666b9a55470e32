/*
 * Singleton that picks where a message appears: a Snackbar on the activity's content view when the
 * context is an Activity that has one, otherwise a Toast.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages to the user: a snackbar over a screen, or a toast when only a context is at hand.
 */
public class ChangePinHelper {
    private static final ChangePinHelper instance = new ChangePinHelper();

    public static ChangePinHelper getInstance() {
        return instance;
    }

    /**
     * @param duration a Snackbar length (LENGTH_SHORT -1, LENGTH_LONG 0, LENGTH_INDEFINITE -2)
     * @param actionRes a string resource for a button that closes the message, 0 or less for none
     */
    public void show(Context context, String message, int duration, int actionRes) {
        // A null context or message shows nothing.
        if (context == null || message == null) {
            return;
        }
        // Contexts that are not an Activity, such as the Application, have no view and fall
        // through to a toast.
        View root = context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
        if (root == null) {
            // A toast has only short and long: LENGTH_SHORT maps to short, and every other
            // Snackbar length, including indefinite, maps to long.
            Toast.makeText(context, message, duration == Snackbar.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        Snackbar snackbar = Snackbar.make(root, message, duration);
        if (actionRes > 0) {
            // The action only dismisses the snackbar; with actionRes 0 or less no button is added.
            snackbar.setAction(actionRes, v -> snackbar.dismiss());
        }
        snackbar.show();
    }
}
