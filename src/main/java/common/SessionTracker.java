/*
 * A process-wide singleton that holds one wall-clock time in milliseconds, which record sets.
 */
package common;

/**
 * When the user was last seen on a screen of the app (a payment screen coming back from a payment
 * app records it).
 */
public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    private long lastSeen;

    public static SessionTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized, so calls from different threads set lastSeen one at a time.
     */
    public synchronized void record() {
        lastSeen = System.currentTimeMillis();
    }
}
