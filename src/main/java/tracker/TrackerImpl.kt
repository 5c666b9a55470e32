/*
 * Implements TrackerFactory: permission checks ask the PackageManager about this app's own
 * package, and setTracking writes the new state into the session and resets the batch time when
 * tracking starts. The returned ToggleTracking carries the caller's timestamp, not one read here.
 */
package tracker

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import build.BuildManager
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import session.Session
import state.State

class TrackerImpl(
    private val application: Application,
    private val packageManager: PackageManager,
    private val buildManager: BuildManager,
    private val session: Session,
    private val idGenerator: IdGenerator,
) : TrackerFactory {
    /**
     * Fine location is always required; from API level 29 up, background location and activity
     * recognition are added, so older devices are checked for one permission only.
     */
    private fun requiredPermissions(): List<String> {
        val permissions = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (buildManager.sdkAtLeast(29)) {
            permissions += Manifest.permission.ACCESS_BACKGROUND_LOCATION
            permissions += Manifest.permission.ACTIVITY_RECOGNITION
        }
        return permissions
    }

    /**
     * For example, on API level 29 or higher with only fine location granted, this returns
     * background location and activity recognition.
     */
    override fun deniedRequiredPermissions(): List<String> = requiredPermissions().filter {
        packageManager.checkPermission(it, application.packageName) != PackageManager.PERMISSION_GRANTED
    }

    override fun setTracking(active: Boolean, reason: ToggleTracking.Reason, trackedAtMs: Long): ToggleTracking {
        session.isTrackingActive = active
        // isTrackingActive and trackingState are both set from the same flag, so they agree after
        // this call.
        session.trackingState = if (active) State.Active else State.Default
        if (active) {
            // A new tracking period starts a new batch time.
            idGenerator.reset()
        } else {
            // The reason is stored only when tracking stops; starting leaves an earlier
            // interruption reason in place.
            session.interruptionReason = reason
        }
        return ToggleTracking(trackedAtMs, active, reason)
    }
}
