/*
 * Turns Play services transition broadcasts into AndroidActivityTransition events, each stamped
 * through the time controller.
 */
package de.solvaren.tracker.internal.tracking.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityTransitionResult
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition

/**
 * Receives the activity transitions SolvaRen asked Play services for and stores each as an event.
 */
class ActivityTransitionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Before initialize() there is no component and the broadcast is dropped, as is one that
        // holds no transition result.
        val component = SolvaRen.getInstance().component ?: return
        val result = ActivityTransitionResult.extractResult(intent) ?: return
        val session = component.session()
        for (event in result.transitionEvents) {
            // Each event overwrites the session value, so the last transition's elapsed
            // nanoseconds remain.
            session.activityTransitionTimeNano = event.elapsedRealTimeNanos
            // Nanoseconds to milliseconds: 5 000 000 000 ns becomes 5000 ms, and then adjustedTime
            // is applied.
            val trackedAtMs = component.timeController().adjustedTime(event.elapsedRealTimeNanos / 1_000_000)
            component.eventProcessor().process(
                AndroidActivityTransition(trackedAtMs, event.activityType, event.transitionType),
            )
        }
    }
}
