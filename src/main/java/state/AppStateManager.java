/*
 * Through one shared instance, refresh registers a new, empty ConsumerListener with the
 * AppSession. It does so only when the session has a context and a stored session; otherwise it
 * does nothing.
 */
package state;

import api.AppSession;
import callbacks.ConsumerListener;

/**
 * Keeps the app's view of the consumer current: refresh() fetches the consumer (cache rules
 * apply) and applies it to the session.
 */
public class AppStateManager {
    private static final AppStateManager instance = new AppStateManager();

    public static AppStateManager getInstance() {
        return instance;
    }

    public void refresh() {
        AppSession session = AppSession.getInstance();
        if (session.getContext() != null && session.hasSession()) {
            session.addListener(new ConsumerListener() { });
        }
    }
}
