/*
 * Connects the shared AppSession to app start-up and to the web pages. One call binds it to the
 * application, another refreshes the consumer when a stored session exists, and static helpers set
 * or drop the backend cookie and keep the user's details.
 */
package session;

import android.app.Application;
import android.content.Context;

import api.AppSession;

/**
 * Starts the session layer when the app starts (MainApp).
 */
public class SessionHelper {
    /**
     * Binds the session to the application.
     */
    public void initialize(Application application, Context base) {
        AppSession.getInstance().initialize(application);
    }

    /**
     * With a session stored from an earlier start, brings the account up to date with the
     * backend's consumer.
     */
    public void start(Context base) {
        AppSession session = AppSession.getInstance();
        // Without a stored session nothing is fetched. With one, the fetch passes
        // "force_skip_cache" and a callback that always returns true.
        if (session.hasSession()) {
            session.fetchWithCallback(response -> true, "force_skip_cache");
        }
    }

    // App start
    private static final String PREFS = "session_helper";

    /** Hands the session to the web pages (cookie of the backend's address) before the main screen. */
    public static void setSession(Context context, String sessionToken) {
        String url = AppSession.getInstance().getConfig().getUrl();
        // Skips when the backend address is empty or there is no token, so a null token never
        // becomes the cookie "session=null".
        if (!url.isEmpty() && sessionToken != null) {
            android.webkit.CookieManager.getInstance().setCookie(url, "session=" + sessionToken);
        }
    }

    /** Drops the web pages' session. */
    public static void resetSession(Context context) {
        // Removes every session cookie in the WebView store, not only the backend's. The null
        // argument means no completion callback.
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
    }

    /** Remembers the name the signed-in user is shown by. */
    public static void setUser(Context context, String displayName) {
        if (context != null) {
            // A null context silently skips storing the name, and apply writes the preference
            // asynchronously.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", displayName).apply();
        }
    }

    // Settings and account

    /** Keeps the consumer's language, in which the app's screens open from now on. */
    public static void saveLanguage(Context context, String language) {
        AppSession.getInstance().getSettings().setConsumerLanguage(language);
    }
}
