package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

internal fun ChangersView.loadSources() {
    if (Changers.isUserAuthenticated) {
        val trackingSourceBefore = Changers.sharedPrefs.trackingSource
        Changers.refreshSources()
        val trackingSourceAfter = Changers.sharedPrefs.trackingSource
        // Any change made by the refresh is reported as disabled, using the new id.
        if (trackingSourceAfter != trackingSourceBefore) {
            messageWebOfSourceDisabled(trackingSourceAfter)
        }
    }
}
