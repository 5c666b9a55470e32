/*
 * Serializable batch event recording one connectivity status with its timestamp; the derived type
 * and attributes are transient and so are not serialized.
 */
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
    override val trackedAtMs: Long,
    val status: Status
) : BatchEvent {
    /**
     * kotlinx.serialization writes enum values by constant name by default, so renaming a constant
     * changes the serialized form.
     */
    @Serializable
    enum class Status {
        MOBILE,
        WIFI,
        DISCONNECTED,
        OTHER
    }

    @Transient
    override val type = BaseEvent.Type.Connectivity

    @Transient
    override val attributes = mapOf(
        "status" to status
    )
}
