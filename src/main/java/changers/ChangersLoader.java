/*
 * Hands callers the app's Changers instance only after two checks in a fixed order: first the
 * application must have started the SDK, then the SDK's required permissions must be held, and
 * each failure becomes a ChangersException.
 */
package changers;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.zenrania.sdk.app.Changers;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.MainApp;

/**
 * Gives the app's Changers SDK once it can track: started by the application and with the
 * permissions it needs.
 */
public class ChangersLoader {
    static final int PERMISSIONS_REQUEST = 7301;

    private ChangersLoader() {
    }

    /**
     * With requestPermissions the user is asked for the permissions still missing through the
     * activity; the call fails (recoverably) while any is missing.
     */
    public static Changers load(Activity activity, Context context, boolean requestPermissions) throws ChangersException {
        // The application context must be a MainApp; any other application class fails here with a
        // ClassCastException.
        Changers changers = ((MainApp) context.getApplicationContext()).getChangers();
        if (changers == null) {
            throw new ChangersException(context.getString(R.string.changers_not_started), false);
        }
        if (!Changers.hasRequiredPermissions()) {
            if (requestPermissions) {
                // The request is asynchronous: the answer reaches the activity later, so the call
                // still throws below and the caller must call load again once the permissions are
                // granted.
                ActivityCompat.requestPermissions(activity, changers.getRequiredPemissions(), PERMISSIONS_REQUEST);
            }
            throw new ChangersException(context.getString(R.string.changers_permissions_missing), true);
        }
        return changers;
    }
}
