/*
 * Singleton that answers connectivity questions with the app context held by AppSession, so
 * callers need no context of their own.
 */
package util;

import api.AppSession;
import connectivity.ConnectivityChecker;

/**
 * The app's view of the network, for code that has no context at hand.
 */
public class ConnectionMonitor {
    private static final ConnectionMonitor instance = new ConnectionMonitor();

    public static ConnectionMonitor getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // The context is fetched from AppSession on every call, so the answer reflects the network
        // at that moment.
        return ConnectivityChecker.isConnected(AppSession.getInstance().getContext());
    }
}
