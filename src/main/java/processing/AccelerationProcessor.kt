/*
 * Buffers raw accelerometer samples until windowSize have arrived. It then returns their mean as
 * one Acceleration and starts a new window; until then, add returns null.
 */
package processing

import de.solvaren.tracker.internal.core.events.batch.Acceleration
import timing.Stopwatch

/**
 * Averages accelerometer samples into one [Acceleration] per window of [windowSize] samples,
 * dated at the window's last sample. Samples are offered at most every [samplingRate] ms (see
 * downsampling.EventDownsampling).
 */
class AccelerationProcessor(
    private val timeController: Stopwatch,
    private val samplingRate: Int,
    private val windowSize: Int,
) {
    /**
     * Shared by all callers of add. add is synchronized, so samples from different threads cannot
     * interleave halfway through a window.
     */
    private val window = ArrayList<FloatArray>(windowSize)

    /** [elapsedMs] is the sample's time on the elapsed-realtime clock. */
    @Synchronized
    fun add(elapsedMs: Long, x: Float, y: Float, z: Float): Acceleration? {
        window += floatArrayOf(x, y, z)
        // With windowSize 1, or 0 or less, every sample is returned as its own event.
        if (window.size < windowSize) return null
        val n = window.size
        // The sums are taken in Double and then divided: x values 1.0, 2.0 and 4.0 give 7.0 / 3 =
        // 2.33. The timestamp goes through the stopwatch's adjustedTime.
        val event = Acceleration(
            trackedAtMs = timeController.adjustedTime(elapsedMs),
            x = window.sumOf { it[0].toDouble() }.toFloat() / n,
            y = window.sumOf { it[1].toDouble() }.toFloat() / n,
            z = window.sumOf { it[2].toDouble() }.toFloat() / n,
            samples = n,
        )
        window.clear()
        return event
    }
}
