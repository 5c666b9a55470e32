/*
 * Turns tracker callbacks into Changers updates of the times the last event was stored and sent.
 */
package com.zenrania.sdk.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Hears from the tracker when an event is stored and when events are sent, and keeps both times
 * for the web app's init data (lastEvent, lastTrasmitted).
 */
internal object SolvaRenCallback : de.solvaren.tracker.SolvaRenCallback {

    override fun onEventStored(timestamp: Long) = Changers.updateLastEvent(format(timestamp))

    override fun onEventsTransmitted(timestamp: Long) = Changers.updateLastTransmitted(format(timestamp))

    /**
     * A new formatter is made for each call, since SimpleDateFormat is not thread-safe;
     * Locale.ROOT keeps the digits ASCII, and the time zone is the device's.
     */
    private fun format(timestamp: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date(timestamp))
}
