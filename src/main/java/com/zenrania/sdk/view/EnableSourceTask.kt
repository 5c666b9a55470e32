/*
 * Enables a source on the IO dispatcher, then on Main logs, waits, records the new tracking source
 * on success and refreshes.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.service.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ChangersView.enableSourceRequest(sourceId: Int) {
    val result = withContext(Dispatchers.IO) {
        Changers.enableSource(sourceId)
    }
    withContext(Dispatchers.Main) {
        Logger.logIfDebug("com.zenrania.sdk", "result: $result")
        // Just delay a bit
        delay(20000)
        if (result) {
            Changers.sharedPrefs.trackingSource = sourceId.toInt()
            messageWebOfSourceEnabled(sourceId)
        }
        // Refreshes whether or not enabling succeeded.
        refreshSources()
    }
}
