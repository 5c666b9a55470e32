/*
 * Forwards tracker outcomes to an optional host callback; with a null callback every call does
 * nothing.
 */
package messaging

import de.solvaren.tracker.SolvaRenCallback
import results.UploadResult

/** Passes stored events and successful uploads on to the host's callback. */
class Messenger(private val callback: SolvaRenCallback?) {
    fun send(result: UploadResult) {
        // Failed uploads are not reported; only a success passes on its createdAt.
        if (result.isSuccess) callback?.onEventsTransmitted(result.createdAt)
    }

    fun eventStored(trackedAtMs: Long) {
        callback?.onEventStored(trackedAtMs)
    }
}
