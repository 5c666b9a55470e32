/*
 * Implements Uploader over the Room DAO. Each call switches to the background context from
 * ContextProvider before it touches the database, so callers on the main dispatcher do not block
 * on disk work. Reads return the user's oldest events first, in the order the DAO query gives.
 */
package transfer

import context.ContextProvider
import database.TrackerDatabase
import kotlinx.coroutines.withContext
import storage.StoredEvent
import upload.Uploader

/** Keeps the events to be uploaded in the tracker database; all access runs in the background. */
class HttpUploader(
    private val database: TrackerDatabase,
    private val contextProvider: ContextProvider,
) : Uploader {
    override suspend fun saveEvent(event: StoredEvent) = withContext(contextProvider.background()) {
        database.storedEvents().insert(event)
    }

    override suspend fun readEvents(userId: Long, limit: Int): List<StoredEvent> =
        withContext(contextProvider.background()) { database.storedEvents().read(userId, limit) }

    override suspend fun deleteEvents(events: List<StoredEvent>) = withContext(contextProvider.background()) {
        database.storedEvents().delete(events)
    }
}
