/*
 * Adapts a Play services success callback to a coroutine continuation, converting the Android
 * location into an SDK Location named current_location.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.model.Location
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LastLocationListener(
    private val continuation: Continuation<Location>): OnSuccessListener<android.location.Location> {
    /**
     * A null fix still resumes the caller, with both coordinates null, instead of leaving it
     * suspended.
     */
    override fun onSuccess(location: android.location.Location?) {
        if (location == null) {
            continuation.resume(Location("current_location", Location.Coordinates(null, null)))
        } else {
            continuation.resume(Location("current_location",
                Location.Coordinates(location.latitude, location.longitude)))
        }
    }
}
