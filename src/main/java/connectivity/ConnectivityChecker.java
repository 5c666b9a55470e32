/*
 * A static check of the active network through the deprecated NetworkInfo API.
 */
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection now.
 */
public class ConnectivityChecker {
    private ConnectivityChecker() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        // A null context, a missing service or no active network all count as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
