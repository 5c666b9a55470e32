/*
 * Resolves the user from the session's access token and runs the batch sender's flush
 * synchronously, following the session's Wi-Fi-only setting.
 */
package transmission

import app.provider.TrackerComponent
import kotlinx.coroutines.runBlocking

/** Sends the stored events of the user of the current token, if there is one. */
fun transmitStoredEvents(component: TrackerComponent) {
    val session = component.session()
    // Without a token, or with a token that yields no user id, nothing is sent.
    val token = session.accessToken ?: return
    val userId = component.tokenDecoder().parseToken(token)?.userId ?: return
    runBlocking { component.eventBatchSender().flush(userId, session.isWifiOnlyDataTransfer) }
}
