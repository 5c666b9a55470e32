/*
 * Built by SolvaRen's battery receiver from a battery broadcast; serializes as tracked_at_ms,
 * level and charging.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Battery level in percent and whether the device is charging.
 */
@Serializable
@SerialName("Battery")
data class Battery(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val level: Int,
    val charging: Boolean,
) : BatchEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Battery

    /**
     * The level is whatever the receiver computed, -1 included.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf("level" to level, "charging" to charging)
}
