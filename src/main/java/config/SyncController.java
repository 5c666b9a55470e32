/*
 * Singleton whose refresh forces a backend fetch past the cache; its callback ignores the response
 * and returns true.
 */
package config;

import api.AppSession;

/**
 * Brings the consumer (accounts and purchases) up to date with the backend.
 */
public class SyncController {
    private static final SyncController instance = new SyncController();

    public static SyncController getInstance() {
        return instance;
    }

    public void refresh() {
        AppSession.getInstance().fetchWithCallback(response -> true, AppSession.FORCE_SKIP_CACHE);
    }
}
