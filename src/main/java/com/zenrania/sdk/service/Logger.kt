/*
 * Holds shared message prefixes for log lines, a debug logging hook and an error method that
 * forwards to Android's Log.e.
 */
package com.zenrania.sdk.service

import android.util.Log

object Logger {

    const val TRANSMISSION_ERROR = "TRANSMISSION_ERROR"
    const val TRANSMISSION_SUCCESS = "TRANSMISSION SUCCESS"

    const val CANNOT_GET = "CANNOT GET :"
    const val CANNOT_GET_TREES_CONFIG = "CANNOT GET TREES CONFIG"

    const val GOT_RESPONSE = "GOT Response For "
    const val GOT_EVENT = "GOT EVENT: "

    // Debug logging does nothing in this build.
    fun logIfDebug(tag: String, message: String){
    }

    fun e(tag: String, message: String, throwable: Throwable? = null){
        // The throwable overload of Log.e is used only when there is a throwable, so its stack
        // trace is logged with the message.
        if(throwable!=null){
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, message)
        }
    }
}
