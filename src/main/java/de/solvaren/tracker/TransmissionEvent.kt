/*
 * The sealed result of one batch upload; callers read timestamp and isSuccess without checking the
 * subclass.
 */
package de.solvaren.tracker

/**
 * Outcome of sending one event batch. [timestamp] is in ms.
 */
sealed class TransmissionEvent {
    abstract val timestamp: Long
    abstract val isSuccess: Boolean

    /** Sent: [created] is when the server answered, [firstTs] and [lastTs] the first and last event times. */
    data class Success(val created: Long, val firstTs: Long, val lastTs: Long) : TransmissionEvent() {
        /**
         * A success gives the server's answer time as its timestamp.
         */
        override val timestamp: Long get() = created
        override val isSuccess: Boolean get() = true
    }

    /**
     * A failure, with the backend's code and message.
     */
    data class Error(
        override val timestamp: Long,
        val errorCode: Int,
        val errorMessage: String,
    ) : TransmissionEvent() {
        override val isSuccess: Boolean get() = false
    }
}
