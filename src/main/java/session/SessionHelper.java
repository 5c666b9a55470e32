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
        if (session.hasSession()) {
            session.fetchWithCallback(response -> true, "force_skip_cache");
        }
    }
}
