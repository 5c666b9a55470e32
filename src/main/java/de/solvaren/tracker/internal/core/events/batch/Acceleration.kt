/*
 * Serializes to tracked_at_ms, x, y, z and samples.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Mean acceleration (m/s², device axes) over one window of accelerometer samples.
 */
@Serializable
@SerialName("Acceleration")
data class Acceleration(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val x: Float,
    val y: Float,
    val z: Float,
    val samples: Int,
) : BatchEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Acceleration

    /**
     * Repeats the values under plain keys for the attributes view; it is also transient, so
     * nothing is written twice.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf("x" to x, "y" to y, "z" to z, "samples" to samples)
}
