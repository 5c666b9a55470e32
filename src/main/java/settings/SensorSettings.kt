package settings

/** Sampling settings of the tracker's sensors and location. */
object SensorSettings {
    /** Minimum time between accelerometer samples that are kept, ms. */
    fun getAccelerationSamplingRate(): Int = 100

    /** Kept accelerometer samples averaged into one Acceleration event. */
    fun getAccelerationWindowSize(): Int = 10

    /** Time between accelerometer readings, ms. */
    fun getSensorRate(): Int = 20

    /** Microseconds per sensor-rate unit (the sensor takes its period in µs). */
    fun getSensorInterval(): Int = 1000

    /** Minimum time between waypoints, ms. */
    fun getLocationSamplingRate(): Int = 10_000

    /** Location fixes of which the most accurate becomes the waypoint. */
    fun getLocationWindowSize(): Int = 1
}
