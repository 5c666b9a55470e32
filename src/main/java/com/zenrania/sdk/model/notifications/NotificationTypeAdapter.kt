/*
 * Reads a Notification from a JSON object field by field. The "data" object is kept raw until the
 * whole object has been read, and then turned into a typed payload chosen by the parsed category.
 * A value that fails to parse is logged and left null, so one bad field does not abort the read.
 * Writing emits nothing.
 */
package com.zenrania.sdk.model.notifications

import android.util.Log

import com.zenrania.sdk.model.notifications.NotificationCategory.*
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class NotificationTypeAdapter : TypeAdapter<Notification>() {

    /**
     * Maps snake_case keys such as "invited_user" fields onto camelCase properties when building
     * the Community and Invitee payloads.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    override fun write(out: JsonWriter, value: Notification?) {
        // Serialization is not implemented
    }

    override fun read(reader: JsonReader): Notification {
        var id: String? = null
        var title: String? = null
        var body: String? = null
        var image: String? = null
        var link: String? = null
        var rawData: JsonObject? = null
        var icon: String? = null
        var read: Boolean? = null
        var seen: Boolean? = null
        var date: String? = null
        var type: String? = null
        var category: NotificationCategory? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If the next token is not a name, currentName stays null and the when below skips the
            // value through its else branch.
            val currentName = if (reader.peek() == JsonToken.NAME) {
                reader.nextName()
            } else null

            // JSON nulls are consumed here, so the matching local keeps its null default.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
            } else {
                // A failure on one field is logged and the loop moves on to the next name, leaving
                // that local null.
                try {
                    when (currentName) {
                        "id" -> id = reader.nextString()
                        "title" -> title = reader.nextString()
                        "body" -> body = reader.nextString()
                        "image" -> image = reader.nextString()
                        "link" -> link = reader.nextString()
                        "data" -> rawData = gsonWithTypeAdapters().fromJson(reader, JsonObject::class.java)
                        "icon" -> icon = reader.nextString()
                        "read" -> read = reader.nextBoolean()
                        "seen" -> seen = reader.nextBoolean()
                        "date" -> date = reader.nextString()
                        "type" -> type = reader.nextString()
                        "category" -> {
                            val slug = reader.nextString()
                            category = NotificationCategory.fromSlug(slug)
                        }
                        else -> reader.skipValue()
                    }
                } catch (error: Throwable) {
                    Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE $currentName", error)
                }
            }

        }
        reader.endObject()

        // Conversion runs only after endObject, so the payload type does not depend on the order
        // of the keys.
        val data = dataFrom(category, rawData)

        return Notification(id, title, body, image, link, data, icon, read, seen, date, type, category)
    }

    // Falls back to the raw JSON object when no typed payload applies or its id is missing
    private fun dataFrom(
        category: NotificationCategory?,
        jsonObject: JsonObject?
    ): Any? {
        return try {
            when (category) {
                // These categories, and an unknown or missing category, keep the raw object
                // untouched.
                null, RECOGNITION, ACTIVITY -> jsonObject
                COMMUNITY -> parseCommunity(jsonObject)
                // For example, {"id": 42} gives Message(42). If "id" is missing, the raw object is
                // returned instead.
                ADMIN -> parseRef("id", jsonObject)?.let { NotificationData.Message(it) } ?: jsonObject
                DONATION -> parseRef("donation_id", jsonObject)?.let { NotificationData.Donation(it) } ?: jsonObject
                MARKETPLACE -> parseRef("lottery_id", jsonObject)?.let { NotificationData.Lottery(it) } ?: jsonObject
                CHALLENGE -> parseRef("challenge_id", jsonObject)?.let { NotificationData.Challenge(it) } ?: jsonObject
                TREE -> parseRef("tree_planting_id", jsonObject)?.let { NotificationData.TreePlanting(it) } ?: jsonObject
                // Unlike the id-based branches, this falls back to null rather than the raw object
                // when "invited_user" is missing.
                REFERRAL -> parseInvitedUser(jsonObject)
            }
        } catch (error: Throwable) {
            // Any exception that escapes the helpers leaves the notification with null data.
            Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE data", error)
            null
        }
    }

    private fun parseCommunity(jsonObject: JsonObject?): NotificationData.Community? {
        return try {
            // Deserialises the whole data object as Community. A null input gives null.
            jsonObject?.asJsonObject?.let { gson.fromJson(it, NotificationData.Community::class.java) }
        } catch (throwable: Throwable) {
            Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", throwable)
            null
        }
    }

    private fun parseInvitedUser(jsonObject: JsonObject?): NotificationData.Invitee? {
        return try {
            // Only the nested "invited_user" object is deserialised. A missing key gives null.
            jsonObject?.get("invited_user")?.asJsonObject?.let { gson.fromJson(it, NotificationData.Invitee::class.java) }
        } catch (throwable: Throwable) {
            Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", throwable)
            null
        }
    }

    private fun parseRef(idFieldName: String, jsonObject: JsonObject?): Long? {
        return try {
            // A missing key gives null through the safe call. A numeric string such as "42" parses
            // to 42. A non-numeric string or a non-primitive value throws, is logged here, and
            // gives null, so the caller falls back to the raw object.
            jsonObject?.getAsJsonPrimitive(idFieldName)?.asLong
        } catch (throwable: Throwable) {
            Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", throwable)
            null
        }
    }

}
