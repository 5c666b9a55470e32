/*
 * Handles geofencing broadcasts, such as the standby geofence set in SolvaRen, and records
 * GeofenceTrigger events.
 */
package de.solvaren.tracker.internal.tracking.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger

/**
 * Receives geofence transitions and stores each triggered geofence as an event, with the location
 * that triggered it; that location also goes to the location processor.
 */
class GeofenceScannerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast is dropped before initialize(), when it holds no geofencing event, on
        // error, or when there is no triggering location.
        val component = SolvaRen.getInstance().component ?: return
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) return
        val location = event.triggeringLocation ?: return
        // Any transition other than enter or exit is recorded as DWELL.
        val reason = when (event.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> GeofenceTrigger.Reason.ENTER
            Geofence.GEOFENCE_TRANSITION_EXIT -> GeofenceTrigger.Reason.EXIT
            else -> GeofenceTrigger.Reason.DWELL
        }
        // The location's elapsed-realtime nanoseconds, divided down to milliseconds and adjusted,
        // time every event from this broadcast.
        val trackedAtMs = component.timeController().adjustedTime(location.elapsedRealtimeNanos / 1_000_000)
        // One event per triggering geofence, all sharing the same time and position; a null list
        // adds none.
        for (geofence in event.triggeringGeofences.orEmpty()) {
            component.eventProcessor().process(
                GeofenceTrigger(trackedAtMs, geofence.requestId, reason, location.latitude, location.longitude),
            )
        }
        // The location is passed on once, after the events, whatever the number of geofences.
        component.eventProcessor().onLocation(location)
    }
}
