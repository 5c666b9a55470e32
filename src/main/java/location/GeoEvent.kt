/*
 * Gives events a coordinate pair, latitude and longitude, as doubles.
 */
package location

/**
 * An event tied to a place.
 */
interface GeoEvent {
    val latitude: Double
    val longitude: Double
}
