/*
 * Storage contract for queued events; HttpUploader implements it with Room, and every method
 * suspends.
 */
package upload

import storage.StoredEvent

/** The stored events waiting to be sent. */
interface Uploader {
    suspend fun saveEvent(event: StoredEvent)

    /** The user's oldest events first, at most [limit]. */
    suspend fun readEvents(userId: Long, limit: Int): List<StoredEvent>

    suspend fun deleteEvents(events: List<StoredEvent>)
}
