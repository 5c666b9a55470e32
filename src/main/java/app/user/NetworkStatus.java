/*
 * Answers connectivity and login questions through a process-wide singleton. Every check reads
 * AppSession again, so each result reflects the moment of the call and nothing is cached.
 */
package app.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import api.AppSession;

/**
 * Whether the app can reach the network, and what kind of login the session holds.
 */
public class NetworkStatus {
    /**
     * Created eagerly when the class loads. It has no fields of its own.
     */
    private static final NetworkStatus instance = new NetworkStatus();

    public static NetworkStatus getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // Each step tolerates null: a missing context, a missing ConnectivityManager or no active
        // network all make the result false.
        Context context = AppSession.getInstance().getContext();
        ConnectivityManager manager = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True when connected and the session is signed in online (not only stored from an earlier run). */
    public boolean isOnline() {
        return isConnected() && AppSession.getInstance().isSignedInOnline();
    }

    /**
     * True when a session is stored from an earlier sign-in.
     */
    public boolean hasStoredSession() {
        return AppSession.getInstance().hasSession();
    }

    /**
     * True when the login is the device's virtual (unregistered) login.
     */
    public boolean isVirtualLogin(String login) {
        // A null or empty login returns false before the account is consulted. getAccount() is
        // dereferenced without a null check, so it must return an account whenever the login is
        // non-empty.
        return login != null && !login.isEmpty() && login.equals(AppSession.getInstance().getAccount().getVirtualLogin());
    }

    // Purchase and payment

    /** True when the app works without a network connection. */
    public boolean isOfflineMode() {
        // Depends only on connectivity, not on sign-in state, so a signed-in user with no network
        // counts as offline.
        return !isConnected();
    }

    // Payment methods

    /** True when the session's login is the device's virtual (unregistered) login. */
    public boolean isVirtualUser() {
        // Delegates to isVirtualLogin, so a null or empty username yields false.
        return isVirtualLogin(AppSession.getInstance().getUsername());
    }
}
