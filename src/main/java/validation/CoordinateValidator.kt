/*
 * Inclusive degree range checks: 90.0 and -180.0 pass, and NaN fails.
 */
package validation

object CoordinateValidator {
    fun isValidLatitude(latitude: Double): Boolean = latitude in -90.0..90.0

    fun isValidLongitude(longitude: Double): Boolean = longitude in -180.0..180.0
}
