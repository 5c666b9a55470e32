/*
 * Builds batch ids and batch times from session state; every method is synchronized on the
 * instance, so concurrent callers see one consistent id and time.
 */
package tracker

import java.util.UUID
import session.Session
import timing.Stopwatch

/**
 * Event batch ids: the stored batch id with its sequential number, kept until [rotate]; and the
 * creation time of the current batch, kept until [reset], so a batch that is sent again keeps its
 * id and time.
 */
class IdGenerator(private val session: Session, private val stopwatch: Stopwatch) {
    private var createdAtMs: Long? = null

    @Synchronized
    fun generateId(): String {
        // With no stored batch id, a random UUID is created and saved in the session for later
        // ids; with batch id abc and sequence 3 the result is abc-3.
        val batchId = session.eventBatchId ?: UUID.randomUUID().toString().also { session.eventBatchId = it }
        return "$batchId-${session.eventBatchSequentialId}"
    }

    @Synchronized
    fun nowMillis(): Long = createdAtMs ?: stopwatch.elapsed().also { createdAtMs = it }

    @Synchronized
    fun rotate() {
        session.eventBatchSequentialId = session.eventBatchSequentialId + 1
    }

    @Synchronized
    fun reset() {
        createdAtMs = null
    }
}
