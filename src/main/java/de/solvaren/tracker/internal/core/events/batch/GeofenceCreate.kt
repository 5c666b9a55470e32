/*
 * Defines a batch event for a geofence being created, encoded under the serial name
 * "GeofenceCreate". The type and attribute map are computed from the constructor values and left
 * out of encoding. The init block checks the coordinates, so building or decoding with bad values
 * throws.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate.Reason
import events.BatchEvent
import location.GeoEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import validation.CoordinateValidator

@Serializable
@SerialName("GeofenceCreate")
public data class GeofenceCreate(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    private val identifier: String,
    private val reason: Reason,
    override val latitude: Double,
    override val longitude: Double,
    private val radius: Int,
) : BatchEvent, GeoEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.GeofenceCreate

    /**
     * Radius is left out of this map, and reason is kept as the enum value rather than its name.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "id" to identifier,
        "reason" to reason,
        "lat" to latitude,
        "lon" to longitude,
    )

    /**
     * check throws IllegalStateException with the message below when validation fails.
     */
    init {
        check(CoordinateValidator.isValidLatitude(latitude)) { "Invalid GeofenceCreate.latitude: $latitude" }
        check(CoordinateValidator.isValidLongitude(longitude)) { "Invalid GeofenceCreate.longitude: $longitude" }
    }

    @Serializable
    public enum class Reason {
        ENTER,
        EXIT,
        DWELL,
    }
}
