/*
 * Stores one activity recognition transition as raw integer codes, serialized as tracked_at_ms,
 * activity_type and transition_type.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * An activity transition reported by Play services activity recognition (DetectedActivity type,
 * ActivityTransition enter or exit).
 */
@Serializable
@SerialName("AndroidActivityTransition")
data class AndroidActivityTransition(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    @SerialName("activity_type") val activityType: Int,
    @SerialName("transition_type") val transitionType: Int,
) : BatchEvent {
    /**
     * A fixed type, kept out of the JSON.
     */
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.AndroidActivityTransition

    /**
     * The attributes use shorter keys, activity and transition, than the JSON names; being
     * transient, they are not serialized.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf("activity" to activityType, "transition" to transitionType)
}
