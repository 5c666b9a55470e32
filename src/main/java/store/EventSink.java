/*
 * Wraps an EventSinkDefaults passed in at construction and exposes nothing else.
 */
package store;

/**
 * Provided by the tracker's graph; no caller uses a member of it.
 */
public final class EventSink {
    private final EventSinkDefaults defaults;

    public EventSink(EventSinkDefaults defaults) {
        this.defaults = defaults;
    }
}
