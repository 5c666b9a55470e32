/*
 * Callable singleton usable as a () -> Unit; it sets the last event and transmission prefs to n/a
 * and lastRefreshed to 0.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

internal object ResetSolvaRenPrefs: Function0<Unit> {
    override fun invoke() {
        Changers.sharedPrefs.lastEvent = "n/a"
        Changers.sharedPrefs.lastTrasmitted = "n/a"
        Changers.sharedPrefs.lastRefreshed = 0
    }
}
