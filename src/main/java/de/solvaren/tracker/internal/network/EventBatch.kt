package de.solvaren.tracker.internal.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The body of POST /api/event_batches (gzip-compressed JSON): batch id, creation time, user and
 * the events as encoded by events.EventConverter.
 */
@Serializable
data class EventBatch(
    val id: String,
    @SerialName("created_at_ms") val createdAtMs: Long,
    @SerialName("user_id") val userId: Long,
    val events: List<JsonElement>,
)
