/*
 * Thins timestamped samples; accept() is synchronized across threads.
 */
package downsampling

/** Keeps a sample only when at least [intervalMs] passed since the last kept one. */
class EventDownsampling(private val intervalMs: Long) {
    private var lastKeptMs = Long.MIN_VALUE

    @Synchronized
    fun accept(timestampMs: Long): Boolean {
        // MIN_VALUE marks that nothing has been kept yet. With 1000 ms: 0 is kept, 500 is dropped,
        // 1000 is kept.
        if (lastKeptMs != Long.MIN_VALUE && timestampMs - lastKeptMs < intervalMs) return false
        lastKeptMs = timestampMs
        return true
    }
}
