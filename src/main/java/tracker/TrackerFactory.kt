/*
 * Contract for switching tracking and checking permissions; TrackerImpl implements it against the
 * session and the package manager.
 */
package tracker

import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/** Tracking on/off state and the permissions tracking needs. */
interface TrackerFactory {
    /**
     * The required permissions that are not granted; empty when all are.
     */
    fun deniedRequiredPermissions(): List<String>

    /** Stores the new state and returns the event that records it. */
    fun setTracking(active: Boolean, reason: ToggleTracking.Reason, trackedAtMs: Long): ToggleTracking
}
