/*
 * Immutable pair of the tag and the timeout that WakeLockManager.acquire passes to PowerManager
 * when it creates and acquires its lock.
 */
package wakelock;

/**
 * Tag and timeout (ms) of the wake lock held while the tracker's service is in the foreground.
 */
public final class WakeLockSettings {
    private final String tag;
    /**
     * Passed unchanged to WakeLock.acquire, so it is in milliseconds.
     */
    private final long timeoutMs;

    public WakeLockSettings(String tag, long timeoutMs) {
        this.tag = tag;
        this.timeoutMs = timeoutMs;
    }

    public String getTag() {
        return tag;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
