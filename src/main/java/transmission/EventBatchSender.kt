package transmission

import de.solvaren.tracker.TransmissionEvent
import de.solvaren.tracker.internal.network.EventBatch
import storage.StoredEvent
import results.UploadResult
import connectivity.ConnectivityServiceManager
import debug.Debugger
import events.EventConverter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.serializer
import timing.Stopwatch
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import bus.LocationModule
import messaging.Messenger
import retrofit2.Response
import tracker.IdGenerator
import identity.Identifier
import upload.Uploader
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Transmits batches of stored tracking events to a remote server over HTTP.
 *
 * The purpose of this class is to take locally persisted events and send them in batches through a `POST` request.
 * Sending stops after too many consecutive failures or when transmission is blocked by the Wi-Fi only setting.
 *
 * @property trackerApi A structured interface for interacting with the remote tracking API.
 * @property eventsRepository A repository to fetch and manage local tracking events.
 * @property jsonConverter A utility to serialize events into JSON format.
 * @property connectivityServiceManager Monitors the current network connectivity status.
 * @property compressor Compresses the serialized data to be sent.
 * @property identifier Provides the user agent and the user token for the requests.
 * @property idGenerator Generates unique identifiers and keeps track of timestamps.
 * @property eventBus Dispatches events to be communicated across the system.
 * @property timeController Provides the time reference.
 * @property messenger Communicates results after transmission.
 * @property debugger Provides debugging capabilities.
 *
 * @see TrackerApi
 * @see EventConverter
 */
class EventBatchSender(
    private val trackerApi: TrackerApi,
    private val eventsRepository: Uploader,
    private val jsonConverter: EventConverter,
    private val connectivityServiceManager: ConnectivityServiceManager,
    private val compressor: Compressor,
    private val identifier: Identifier,
    private val idGenerator: IdGenerator,
    private val eventBus: EventBus,
    private val timeController: Stopwatch,
    private val messenger: Messenger,
    private val debugger: Debugger,
) {

    /**
     * Keep track of the number of consecutive request failures.
     * The transmission will be stopped if the number of failures is >= [maxFailures]
     *
     * Failure is set to the maximum allowed value when the user token is missing
     * in order to force the transmission to stop.
     * */
    private var failures = 0

    /*
     * Wi-Fi only setting.
     * */
    private var wifiOnly = false

    /**
     * With a limit of five, one flush makes at most five failed send attempts. A missing token
     * stops it at once, because it sets the counter straight to the limit.
     */
    companion object {
        /*
         * Maximum number of allowed failures before the transmission is stopped.
         *
         * The failure count is reset to 0 at the start of each flush.
         */
        private const val maxFailures = 5
    }

    /**
     * Mutex that keeps flushes from running concurrently.
     */
    private val mutex = Mutex()

    /**
     * Batches, compresses, and sends pending events to the server.
     *
     * It performs the following sequence of operations for each batch of events:
     * 1. Reads a batch of events of the given user from the local database.
     * 2. Stops if no events are pending or the transmission should stop.
     * 3. Creates an `EventBatch` object containing the batch identifier, a timestamp,
     *    the user ID and the serialized events.
     * 4. Converts the serialized `EventBatch` to request body format and compresses it.
     * 5. Transmits the event batch to the API server.
     * 6. Processes the server response:
     *    - If transmission is successful: Deletes the events from the database.
     *    - Otherwise: Increments the `failures` counter.
     * 7. Sends the completion result.
     *
     * If [eventBatches] is given, a single batch of that size is sent; otherwise the steps are
     * repeated until no more events remain or transmission stops.
     *
     * Synchronization is handled by the `mutex`'s lock.
     *
     * @param userId the ID of the user whose events are sent.
     */
    suspend fun flush(
        userId: Long,
        wifiOnly: Boolean,
        eventBatches: Int? = null,
        batchSize: Int = 20000,
    ) {
        // The lock also guards the shared failures and wifiOnly fields. Without it, a second flush
        // could reset the counter or the Wi-Fi setting while another flush is still sending.
        mutex.withLock {
            // The check runs inside the lock, and withLock releases the mutex when it throws. It
            // is applied even when eventBatches is given.
            check(batchSize > 0) { "Invalid batch size: $batchSize" }
            // A previous flush that stopped at the limit, or on a missing token, would otherwise
            // block every later flush.
            failures = 0
            // The setting is stored so that shouldStop sees it before each batch is sent.
            this.wifiOnly = wifiOnly
            if (eventBatches != null) {
                // Here eventBatches is used as the number of events to read, and only one pass is
                // made. Whether it stopped or sent is ignored.
                sendPendingEvents(userId, eventBatches)
            } else {
                // The loop ends only when no events remain, the failure limit is reached or
                // transmission is blocked. The counter is never lowered on success, so five failed
                // attempts in total end the flush.
                while (!sendPendingEvents(userId, batchSize)) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Sends a single batch of pending events to the server.
     *
     * Reads up to [batchSize] events of the user and transmits them, unless there are no events
     * or the transmission should stop.
     *
     * @param userId the ID of the user whose events are sent.
     * @param batchSize The maximum number of events to send.
     *
     * @return `true` if the process should stop sending batches, `false` otherwise.
     */
    private suspend fun sendPendingEvents(userId: Long, batchSize: Int): Boolean {
        // The read happens before the stop check, so a pass that stops still performs one read.
        val events = eventsRepository.readEvents(userId, batchSize)
        // An empty list returns here, so onSuccess never calls first() or last() on an empty list.
        if (shouldStop() || events.isEmpty()) return true
        // Failures counted during this send are seen by shouldStop on the next pass.
        transmitEvents(events, userId)
        return false
    }

    /**
     * Creates an `EventBatch` object from a list of `StoredEvent` objects and a user ID.
     *
     * This function generates a unique ID for the batch, records the current timestamp,
     * serializes the provided events, and bundles them with the user ID into an `EventBatch` instance.
     *
     * @param events The list of `StoredEvent` objects to be included in the batch.
     * @param userId The user ID associated with the events.
     * @return The constructed `EventBatch` object.
     */
    private fun createBatch(events: List<StoredEvent>, userId: Long) =
        EventBatch(
            idGenerator.generateId(),
            idGenerator.nowMillis(),
            userId,
            serializeEvents(events),
        )

    /**
     * Sends an `EventBatch` object to the tracker API endpoint.
     *
     * This function retrieves the authorization token from the `identifier` and includes it in the request header.
     * It wraps the API call in a try-catch block; on an exception the `failures` counter is incremented,
     * the exception is logged and `null` is returned.
     * If the token is null, it sets the `failures` counter to the `maxFailures` and return early.
     *
     * @param batch The `EventBatch` object containing the events to be tracked.
     * @return The `Response` object from the API call, or `null` if no response was received.
     */
    private suspend fun sendBatch(batch: EventBatch): Response<Unit>? {
        val userAgent = identifier.userAgent()
        val token = identifier.token()
        // No request is sent without a token, and the events stay stored. Raising the counter to
        // the limit makes the next shouldStop return true.
        if (token == null) {
            failures = maxFailures
            onMissingToken()
            // Returning null stops transmitEvents without counting a second failure, since
            // onMissingToken already reported the error.
            return null
        }
        // Serialization and compression run inside the try, so their exceptions count as failures
        // just like network errors.
        return try {
            val requestBody = buildRequestBody(batch)
            trackerApi.postEventBatch(
                bearer = token,
                userAgent = userAgent,
                batch = requestBody,
            )
        } catch (e: Exception) {
            // The events are not deleted, so the next read returns them again for another attempt.
            failures++
            debugger.log(
                category = Debugger.Category.TRANSMISSION,
                message = "Event batch transmission exception: ${e.javaClass.canonicalName}",
            )
            // An exception is only logged. No result is sent through the messenger or posted to
            // the event bus.
            null
        }
    }

    /**
     * Sends the given events as one batch and processes the response.
     *
     * If the response is successful, this function rotates the batch identifier, deletes
     * the events from the local database, and reports the success.
     * If the response is not successful, it increments the failure count and reports the error.
     *
     * @param events The events to send.
     * @param userId The user ID associated with the events.
     */
    private suspend fun transmitEvents(events: List<StoredEvent>, userId: Long) {
        // Create a new batch
        val batch = createBatch(events, userId)

        // Send the batch to the remote server and proceed only if a response was received
        val response = sendBatch(batch) ?: return
        // Any non-2xx status counts as a failure. The events remain stored and are resent on the
        // next pass.
        if (!response.isSuccessful) {
            failures++
            onError(response)
        } else {
            // Rotate the event batch ID and reset its creation timestamp
            idGenerator.rotate()
            // The identifier is rotated only after a success. After a failure the generator is
            // left as it was for the next attempt.
            idGenerator.reset()

            // Delete the sent events
            eventsRepository.deleteEvents(events)

            // Report the successful transmission
            onSuccess(response, events)
        }
    }

    /**
     * Sends an upload result with a timestamp and a success flag through the messenger.
     *
     * @param timestamp The timestamp of the event batch.
     * @param isSuccess A boolean indicating whether the event transmission was successful or not.
     */
    private fun sendResult(timestamp: Long, isSuccess: Boolean) {
        // The result carries only the time and the success flag, not the error details.
        val result = UploadResult(createdAt = timestamp, isSuccess = isSuccess)
        messenger.send(result)
    }

    /**
     * Reports a [TransmissionEvent].
     *
     * The result is sent through the messenger, errors are logged, and the event is posted to the event bus.
     *
     * @param event The [TransmissionEvent] to be reported.
     */
    private fun sendEvent(event: TransmissionEvent) {
        // Success and error events both reach the messenger, but only errors are written to the
        // debug log.
        sendResult(timestamp = event.timestamp, isSuccess = event.isSuccess)
        if (event is TransmissionEvent.Error) {
            debugger.log(Debugger.Category.TRANSMISSION, buildErrorMessage(event))
        }
        eventBus.post(LocationModule(event))
    }

    /**
     * Creates a string representation of a [Error] object.
     *
     * This function takes a [Error] object as input and returns a string
     * that includes the error code and error message of the result.
     *
     * @param result The [Error] object to be represented as a string.
     * @return A string representation of the [Error] object.
     */
    private fun buildErrorMessage(result: TransmissionEvent.Error): String =
        "error_code: ${result.errorCode}, " +
            "error_message: ${result.errorMessage}"

    /**
     * Processes a successful event batch transmission result.
     *
     * This function takes the time the response was received and the timestamps of the first and
     * last sent events, constructs a `Success` object with this data and reports it.
     *
     * @param response The response object received from the server after a successful batch
     *   transmission.
     * @param events The list of events that were included in the successfully transmitted batch.
     */
    private fun onSuccess(response: Response<Unit>, events: List<StoredEvent>) {
        // This is OkHttp's wall-clock time, in milliseconds, at which the response was received.
        val created = response.raw().receivedResponseAtMillis
        // Despite their names, firstId and lastId hold the timestamps of the first and last events
        // in list order.
        val firstId = events.first().timestamp
        val lastId = events.last().timestamp
        val result = TransmissionEvent.Success(created, firstId, lastId)
        sendEvent(result)
    }

    /** Determines if the transmission is blocked because Wi-Fi only is set and no Wi-Fi is connected. */
    private fun isTransmissionBlocked(): Boolean =
        wifiOnly && !connectivityServiceManager.isWifiConnected()

    /**
     * Processes an unsuccessful event batch transmission result.
     *
     * This function takes the time the response was received, the status code and the error
     * body from the `response`, constructs an `Error` object with this data and reports it.
     *
     * @param response The response object received from the server after a failed batch
     *   transmission.
     */
    private fun onError(response: Response<Unit>) {
        // For server errors the timestamp comes from the response, unlike the missing-token case,
        // which uses timeController.
        val created = response.raw().receivedResponseAtMillis
        val errorCode = response.code()
        // This becomes an empty string when there is no error body or reading it fails.
        val errorMessage = readErrorBody(response)
        val event =
            TransmissionEvent.Error(
                timestamp = created,
                errorCode = errorCode,
                errorMessage = errorMessage,
            )
        sendEvent(event)
    }

    /** Checks if the maximum number of consecutive failures is reached. */
    private fun hasTooManyFailures(): Boolean = failures >= maxFailures

    /**
     * Checks if the message sending process should be stopped.
     *
     * This function determines whether the message sending process should be halted based on two
     * key conditions:
     * 1. **Exceeded Failure Threshold:** It checks if the number of consecutive failed
     *    transmissions has reached a maximum threshold. If so, sending is stopped to prevent
     *    endless retries.
     * 2. **Transmission Blocked:** It verifies if a condition for blocking transmissions is met.
     *
     * If either of these conditions is true, the function returns `true`, indicating that the send
     * batch loop should be stopped.
     *
     * @return `true` if the operation should be stopped, `false` otherwise.
     */
    private fun shouldStop(): Boolean = hasTooManyFailures() || isTransmissionBlocked()

    /**
     * Reads the error body from the response.
     *
     * @param response The response object.
     * @return The error body as a string, or an empty string if not available.
     */
    private fun readErrorBody(response: Response<Unit>): String =
        response
            .errorBody()
            ?.let {
                // string() consumes the body, so it can be read only once. An IOException yields
                // an empty string rather than aborting the error report.
                try {
                    it.string()
                } catch (_: IOException) {
                    ""
                }
            }
            .orEmpty()

    /**
     * Serializes the payloads of a list of `StoredEvent` objects.
     *
     * This function takes a list of `StoredEvent` objects and uses the
     * `jsonConverter` to serialize each payload.
     *
     * @param events The list of `StoredEvent` objects to serialize.
     * @return The serialized payloads.
     */
    private fun serializeEvents(events: List<StoredEvent>) =
        events.map { jsonConverter.parse(it.payload) }

    /**
     * Converts an `EventBatch` object to a request body format.
     *
     * This function takes an `EventBatch` object and converts it to a request body format. It uses
     * the converter's `Json` settings to serialize the `EventBatch` object to a JSON string and then
     * compresses the JSON string using `compressor`.
     *
     * @param eventBatch The `EventBatch` object to convert.
     * @return The compressed request body.
     */
    private fun buildRequestBody(eventBatch: EventBatch): RequestBody {
        val json = jsonConverter.json
        // The serializer is looked up through the converter's serializers module, so the batch
        // uses the same Json settings as the event payloads.
        val serializer = json.serializersModule.serializer<EventBatch>()
        val data = json.encodeToString(serializer, eventBatch)
        // Compression is applied to the whole JSON batch, not to each event separately.
        return compressor.compress(data)
    }

    /** Called when the user token is not available. */
    private fun onMissingToken() {
        // No response exists here, so the timestamp comes from timeController instead.
        val timestamp = timeController.elapsed()
        val event =
            TransmissionEvent.Error(
                timestamp = timestamp,
                errorCode = HttpURLConnection.HTTP_UNAUTHORIZED,
                errorMessage = "Data transmission error: user token is null",
            )
        // A missing token is reported as an HTTP 401 error, so it is handled the same way as an
        // unauthorized server response.
        sendEvent(event)
    }
}
