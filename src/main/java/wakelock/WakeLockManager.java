/*
 * Wraps a PowerManager so that callers hold at most one partial wake lock. Each acquire first
 * releases the previous lock, and both methods synchronize on the instance, so concurrent callers
 * can never leave two locks held.
 */
package wakelock;

import android.os.PowerManager;

/**
 * Holds at most one partial wake lock at a time.
 */
public final class WakeLockManager {
    private final PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    public WakeLockManager(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    public synchronized void acquire(WakeLockSettings settings) {
        // Releasing first means a second acquire replaces the old lock rather than stacking a new
        // one beside it.
        release();
        // The lock is created with a timeout, so it ends by itself if release is never called.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, settings.getTag());
        wakeLock.acquire(settings.getTimeoutMs());
    }

    public synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The field is cleared even when the lock is no longer held, for example after its timeout
        // ran out, so the next call starts fresh.
        wakeLock = null;
    }
}
