/*
 * Disables a source with the network call on the IO dispatcher, then switches to Main to log the
 * outcome and update tracking state.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.service.Logger
import de.solvaren.tracker.SolvaRen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChangersView.disableSourceRequest(sourceId: Int) {
    val result = withContext(Dispatchers.IO) {
        Changers.disableSource(sourceId)
    }
    withContext(Dispatchers.Main) {
        Logger.logIfDebug("com.zenrania.sdk", "result: $result")
        if (result) {
            // On success tracking falls back to source 1 and SolvaRen stops.
            Changers.sharedPrefs.trackingSource = 1
            SolvaRen.getInstance().stop()
            messageWebOfSourceDisabled(sourceId)
        }
        // Runs even when disabling failed, so the source list is refreshed after every attempt.
        refreshSources()
    }
}
