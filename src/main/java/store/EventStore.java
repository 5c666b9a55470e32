/*
 * Keeps the Application passed in at construction and offers no operations on it.
 */
package store;

import android.app.Application;

/**
 * Provided by the tracker's graph; no caller uses a member of it.
 */
public final class EventStore {
    private final Application application;

    public EventStore(Application application) {
        this.application = application;
    }
}
