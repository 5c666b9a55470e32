/*
 * A location point that is both a batch event and a GeoEvent, so the same coordinates serve both
 * roles.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import location.GeoEvent
import validation.CoordinateValidator

/**
 * A location fix: coordinates, horizontal accuracy in metres and speed in m/s.
 */
@Serializable
@SerialName("Waypoint")
data class Waypoint(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    override val latitude: Double,
    override val longitude: Double,
    val accuracy: Float,
    val speed: Float,
) : BatchEvent, GeoEvent {
    @Transient
    override val type: BaseEvent.Type = BaseEvent.Type.Waypoint

    /**
     * The keys here are lat and lon, while the JSON keeps latitude and longitude as the property
     * names.
     */
    @Transient
    override val attributes: Map<String, Any> = mapOf(
        "lat" to latitude,
        "lon" to longitude,
        "accuracy" to accuracy,
        "speed" to speed,
    )

    /**
     * The checks run at construction, so an out-of-range coordinate throws IllegalStateException
     * and no Waypoint exists for it.
     */
    init {
        check(CoordinateValidator.isValidLatitude(latitude)) { "Invalid Waypoint.latitude: $latitude" }
        check(CoordinateValidator.isValidLongitude(longitude)) { "Invalid Waypoint.longitude: $longitude" }
    }
}
