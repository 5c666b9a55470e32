/*
 * The API's response envelope, the models of web-app messages, and converters that rebuild a
 * JsonObject from a bridge message's fields so that Changers.gson can read it into the requested
 * model.
 */
package com.zenrania.sdk.webapi

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.Location
import com.zenrania.sdk.model.ShareBadgeMessage
import com.zenrania.sdk.model.ShareCodeMessage

/** The API's envelope: the payload stands under "data". */
data class ResponseData<T>(val data: T)

data class ShareInviteCodeMessage(val qrCode: String?, val userReferralLink: String?, val shareMessage: ShareMessage?) {
    data class ShareMessage(val body: String?)
}

/**
 * Both parts are nullable, since an address may come without coordinates or without text.
 */
data class Address(val coordinates: Location.Coordinates?, val formattedAddress: String?)

/** Reads a web-app message (its snake_case fields) into a model. */
private fun <T> Map<String, JsonElement>.parse(type: Class<T>): T =
    Changers.gson.fromJson(JsonObject().also { o -> forEach { (k, v) -> o.add(k, v) } }, type)

fun toShareCodeMessage(map: Map<String, JsonElement>) = map.parse(ShareCodeMessage::class.java)

fun toShareBadgeMessage(map: Map<String, JsonElement>) = map.parse(ShareBadgeMessage::class.java)

fun toShareInviteCodeMessage(map: Map<String, JsonElement>) = map.parse(ShareInviteCodeMessage::class.java)

fun Map<String, JsonElement>.toAddress() = parse(Address::class.java)
