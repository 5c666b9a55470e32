/*
 * Acceleration, Battery and Waypoint implement it, and they keep type and attributes out of their
 * JSON.
 */
package events

import de.solvaren.tracker.internal.core.events.BaseEvent
import model.Event

/**
 * An event that goes into an event batch: when it was tracked (ms since the epoch), its type and
 * its attributes in plain names.
 */
interface BatchEvent : Event {
    val trackedAtMs: Long
    val type: BaseEvent.Type
    val attributes: Map<String, Any>
}
