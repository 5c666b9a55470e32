/*
 * Registers itself for accelerometer events between start and stop. It converts each event's
 * timestamp to milliseconds, lets the downsampler drop samples, and passes the x, y and z readings
 * of the remaining ones to the processor.
 */
package sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import downsampling.EventDownsampling
import processor.EventProcessor
import timing.Stopwatch

/**
 * Listens to the accelerometer every [samplingPeriodUs] while started and hands the kept samples
 * to the event processor.
 */
class SensorTracker(
    private val sensorManager: SensorManager,
    private val eventDownsampling: EventDownsampling,
    private val eventProcessor: EventProcessor,
    private val timeController: Stopwatch,
    private val samplingPeriodUs: Int,
) : SensorEventListener {
    fun start() {
        // On a device without an accelerometer, start returns without registering and raises no
        // error.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, sensor, samplingPeriodUs)
    }

    fun stop() {
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The event time is nanoseconds of elapsed realtime.
        val elapsedMs = event.timestamp / 1_000_000
        if (!eventDownsampling.accept(elapsedMs)) return
        eventProcessor.onAcceleration(elapsedMs, event.values[0], event.values[1], event.values[2])
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
