package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The serial name below tags this type in polymorphic output, whatever the class is called.
 */
@Serializable
@SerialName("Debug")
data class Debug(
    @SerialName("tracked_at_ms")
    private val trackedAtMs: Long,
    private val topic: String,
    private val comment: String
) : BatchEvent {
    /**
     * Transient fields need initializers and are skipped when encoding and decoding.
     */
    @Transient
    private val type = BaseEvent.Type.Debug

    @Transient
    private val attributes = mapOf(
        "topic" to topic,
        "comment" to comment
    )

    override fun getTrackedAtMs(): Long {
        return trackedAtMs
    }

    override fun getType(): BaseEvent.Type {
        return type
    }

    override fun getAttributes(): Map<String, Any> {
        return attributes
    }

}
