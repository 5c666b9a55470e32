/*
 * Buffers location fixes, keeps the most accurate of each full window and applies the minimum
 * spacing before returning a Waypoint.
 */
package processing

import android.location.Location
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import timing.Stopwatch

/**
 * Turns location fixes into waypoints: of each [windowSize] fixes the most accurate one, and at
 * most one waypoint every [samplingRate] ms.
 */
class LocationProcessor(
    private val timeController: Stopwatch,
    private val samplingRate: Int,
    private val windowSize: Int,
) {
    private val window = ArrayList<Location>(windowSize)
    /**
     * MIN_VALUE marks that no waypoint has been returned yet, so the first full window always
     * yields one.
     */
    private var lastWaypointMs = Long.MIN_VALUE

    @Synchronized
    fun add(location: Location): Waypoint? {
        window += location
        if (window.size < windowSize) return null
        // The lowest accuracy value wins. The window is never empty here, because a location was
        // just added.
        val best = window.minByOrNull { it.accuracy }!!
        window.clear()
        // Dividing elapsedRealtimeNanos by 1_000_000 converts nanoseconds to milliseconds.
        val trackedAtMs = timeController.adjustedTime(best.elapsedRealtimeNanos / 1_000_000)
        // A window whose best fix comes too soon is dropped, not kept. With samplingRate 5000 and
        // the last waypoint at 10000 ms, a fix at 13000 ms gives nothing.
        if (lastWaypointMs != Long.MIN_VALUE && trackedAtMs - lastWaypointMs < samplingRate) return null
        lastWaypointMs = trackedAtMs
        return Waypoint(trackedAtMs, best.latitude, best.longitude, best.accuracy, best.speed)
    }
}
