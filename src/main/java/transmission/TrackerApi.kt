package transmission

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * An interface for communicating with the Tracker API.
 *
 * It defines the method for sending an event batch using a POST request.
 * It is used by the [EventBatchSender] class to send event batches to the API.
 */
interface TrackerApi {
    /**
     * In Retrofit, a leading slash resolves this path against the host root and drops any path in
     * the base URL.
     */
    @POST("/api/event_batches")
    suspend fun postEventBatch(
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Body batch: RequestBody,
    ): Response<Unit>
}
