/*
 * Defines a batch event for a geofence trigger, encoded under the serial name "GeofenceTrigger".
 * Radius is optional and defaults to null. The type and attribute map are derived at construction
 * and skipped during encoding.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger.Reason
import events.BatchEvent
import location.GeoEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import validation.CoordinateValidator

@Serializable
@SerialName("GeofenceTrigger")
public data class GeofenceTrigger(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    public val identifier: String,
    private val reason: Reason,
    override val latitude: Double,
    override val longitude: Double,
    private val radius: Int? = null,
) : BatchEvent, GeoEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.GeofenceTrigger

    /**
     * Radius is not included, so events that differ only in radius produce equal maps.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "id" to identifier,
        "reason" to reason,
        "lat" to latitude,
        "lon" to longitude,
    )

    /**
     * The init block also runs on deserialization, so a payload with an invalid latitude or
     * longitude fails with IllegalStateException.
     */
    init {
        check(CoordinateValidator.isValidLatitude(latitude)) { "Invalid GeofenceTrigger.latitude: $latitude" }
        check(CoordinateValidator.isValidLongitude(longitude)) { "Invalid GeofenceTrigger.longitude: $longitude" }
    }

    @Serializable
    public enum class Reason {
        ENTER,
        EXIT,
        DWELL,
    }
}
