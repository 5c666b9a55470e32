package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Connectivity")
data class Connectivity(
    @SerialName("tracked_at_ms")
    private val trackedAtMs: Long,
    val status: Status
) : BatchEvent {
    /**
     * Constants serialize by name, so renaming one changes the written value and stops older
     * output from decoding.
     */
    @Serializable
    enum class Status {
        MOBILE,
        WIFI,
        DISCONNECTED,
        OTHER
    }

    @Transient
    private val type = BaseEvent.Type.Connectivity

    /**
     * The map holds the Status constant itself, not its name.
     */
    @Transient
    private val attributes = mapOf(
        "status" to status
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
