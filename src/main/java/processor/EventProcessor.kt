/*
 * Connects the sensor inputs to storage. Accelerometer samples are filtered and averaged by
 * AccelerationProcessor, location fixes are reduced by LocationProcessor, and every resulting
 * event goes through process. process reads the session's access token on the calling thread.
 * Then, on a background coroutine, it decodes the user id, encodes the event as polymorphic JSON,
 * saves it with its time and tells the messenger.
 */
package processor

import context.ContextProvider
import events.BatchEvent
import events.EventConverter
import filter.SampleFilter
import android.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.PolymorphicSerializer
import messaging.Messenger
import model.Event
import processing.AccelerationProcessor
import processing.LocationProcessor
import session.Session
import storage.StoredEvent
import token.TokenDecoder
import upload.Uploader

/**
 * Turns samples into batch events and stores each event, encoded, for the user of the current
 * token. Without a user token nothing is stored.
 */
class EventProcessor(
    private val uploader: Uploader,
    private val converter: EventConverter,
    private val tokenDecoder: TokenDecoder,
    private val session: Session,
    private val messenger: Messenger,
    private val accelerationProcessor: AccelerationProcessor,
    private val locationProcessor: LocationProcessor,
    private val sampleFilter: SampleFilter,
    contextProvider: ContextProvider,
) {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope and the saves after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.background())

    fun onAcceleration(elapsedMs: Long, x: Float, y: Float, z: Float) {
        if (!sampleFilter.isValid(x, y, z)) return
        accelerationProcessor.add(elapsedMs, x, y, z)?.let(::process)
    }

    fun onLocation(location: Location) {
        val waypoint = locationProcessor.add(location) ?: return
        // Set before process, so the position is updated even when no token allows storing.
        session.currentLatitude = waypoint.latitude
        session.currentLongitude = waypoint.longitude
        process(waypoint)
    }

    fun process(event: BatchEvent) {
        // The token is read before launching, so an event goes with the token that was current
        // when it arrived.
        val token = session.accessToken ?: return
        scope.launch {
            // A token that decodes to no user drops the event without notice.
            val userId = tokenDecoder.parseToken(token)?.userId ?: return@launch
            val payload = converter.json.encodeToString(PolymorphicSerializer(Event::class), event)
            uploader.saveEvent(StoredEvent(userId, event.trackedAtMs, payload))
            // The messenger is told only after saveEvent has returned.
            messenger.eventStored(event.trackedAtMs)
        }
    }
}
