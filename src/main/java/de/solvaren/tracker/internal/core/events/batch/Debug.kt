/*
 * Serializable batch event carrying a free-text topic and comment; only the timestamp, topic and
 * comment are serialized, the latter two under their property names since they lack @SerialName.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Debug")
data class Debug(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    private val topic: String,
    private val comment: String
) : BatchEvent {
    @Transient
    override val type = BaseEvent.Type.Debug

    @Transient
    override val attributes = mapOf(
        "topic" to topic,
        "comment" to comment
    )
}
