package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

internal fun ChangersView.loadSources() {
    if (Changers.isUserAuthenticated) {
        val trackingSourceBefore = Changers.sharedPrefs.trackingSource
        Changers.refreshSources()
        val trackingSourceAfter = Changers.sharedPrefs.trackingSource
        // A change to the motion source is reported as enabled, a change away from it as disabled.
        if (trackingSourceAfter != trackingSourceBefore) {
            if (trackingSourceAfter == Changers.MOTION_TAG) messageWebOfSourceEnabled(trackingSourceAfter)
            else messageWebOfSourceDisabled(trackingSourceBefore)
        }
    }
}
