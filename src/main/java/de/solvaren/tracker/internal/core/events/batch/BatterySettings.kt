/*
 * Serializable battery-settings batch event; type and attributes are derived from the constructor
 * values and marked transient, so only the timestamp and the two flags are serialized.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("BatterySettings")
data class BatterySettings(
    @SerialName("tracked_at_ms")
    override val trackedAtMs: Long,
    @SerialName("battery_optimizations")
    private val batteryOptimizations: Boolean,
    @SerialName("power_save_mode")
    private val powerSaveMode: Boolean
) : BatchEvent {
    @Transient
    override val type = BaseEvent.Type.BatterySettings

    /**
     * Keys here differ from the serial names, e.g. powerSave here versus power_save_mode in the
     * serialized form.
     */
    @Transient
    override val attributes = mapOf(
        "optimizations" to batteryOptimizations,
        "powerSave" to powerSaveMode
    )
}
