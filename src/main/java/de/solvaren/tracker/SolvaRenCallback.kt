package de.solvaren.tracker

/**
 * What the host hands to [SolvaRen.initialize] to hear of stored and sent events. Times are ms
 * since the epoch. Either may be called on a background thread.
 */
interface SolvaRenCallback {
    /** An event was stored for sending; [timestamp] is when it was tracked. */
    fun onEventStored(timestamp: Long)

    /** A batch of events was sent; [timestamp] is when the server took it. */
    fun onEventsTransmitted(timestamp: Long)
}
