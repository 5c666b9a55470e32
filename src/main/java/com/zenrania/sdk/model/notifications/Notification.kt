/*
 * Models of Changers notifications, their category enum and typed payloads, and a factory for a
 * Gson that reads notifications through NotificationTypeAdapter and maps camelCase fields to
 * snake_case keys.
 */
package com.zenrania.sdk.model.notifications

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** A notification of the Changers API, read by NotificationTypeAdapter. */
data class Notification(
    val id: String?,
    val title: String?,
    val body: String?,
    val image: String?,
    val link: String?,
    val data: Any?,
    val icon: String?,
    val read: Boolean?,
    val seen: Boolean?,
    val date: String?,
    val type: String?,
    val category: NotificationCategory?
)

/** The category slug of a notification is the lower-case constant name. */
enum class NotificationCategory {
    CHALLENGE, TREE, DONATION, MARKETPLACE, COMMUNITY, REFERRAL, ADMIN, RECOGNITION, ACTIVITY;

    companion object {
        /**
         * The match ignores case: "tree" and "TREE" both give TREE, while null or an unknown slug
         * gives null.
         */
        fun fromSlug(slug: String?): NotificationCategory? = values().firstOrNull { it.name.equals(slug, true) }
    }
}

/** The typed payload of a notification, by category. */
sealed class NotificationData {
    data class Message(val id: Long) : NotificationData()
    data class Donation(val id: Long) : NotificationData()
    data class Lottery(val id: Long) : NotificationData()
    data class Challenge(val id: Long) : NotificationData()
    data class TreePlanting(val id: Long) : NotificationData()
    /**
     * Either id may be null on its own.
     */
    data class Community(val postId: Long?, val commentId: Long?) : NotificationData()
    data class Invitee(val id: Long?, val name: String?) : NotificationData()
}

/**
 * Builds a new Gson on each call. The naming policy maps a field such as pusherId to the key
 * pusher_id, while Notification itself is read by its adapter.
 */
fun gsonWithTypeAdapters(): Gson = GsonBuilder()
    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    .registerTypeAdapter(Notification::class.java, NotificationTypeAdapter())
    .create()
