/*
 * Enums that map the API's integer codes for tracking sources and activity kinds, with lenient
 * decoding that falls back to a default for unknown codes.
 */
package com.zenrania.sdk.model

/** Where the trips of an activity come from: entered by hand or tracked by SolvaRen (11). */
enum class TrackingSource(val code: Int) {
    MANUAL(1),
    MOTION_TAG(11);

    companion object {
        /**
         * An unlisted code such as 5 decodes as MANUAL instead of failing.
         */
        fun fromCode(code: Int) = values().firstOrNull { it.code == code } ?: MANUAL
    }
}

/** Activity kinds the activity API lists sources for. */
enum class TransactionType(val code: Int) {
    UNKNOWN(0),
    WALKING(1),
    CYCLING(2),
    PUBLIC_TRANSPORT(3);

    companion object {
        /**
         * Any code outside 0 to 3, for example 7, becomes UNKNOWN.
         */
        fun fromCode(code: Int) = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}

/** The activity kinds that the motion source tracks. */
enum class MobilityType(val code: Int) {
    WALKING(1),
    CYCLING(2),
    PUBLIC_TRANSPORT(3)
}

/** One entry of /api/tracking-source/list: an activity kind and its source. */
data class TrackingStatus(val sourceId: TrackingSource, val activityId: TransactionType)
