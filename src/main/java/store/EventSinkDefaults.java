/*
 * Stateless singleton: the private constructor leaves INSTANCE as the only object.
 */
package store;

/**
 * Default settings of the event sink.
 */
public final class EventSinkDefaults {
    public static final EventSinkDefaults INSTANCE = new EventSinkDefaults();

    private EventSinkDefaults() {
    }
}
