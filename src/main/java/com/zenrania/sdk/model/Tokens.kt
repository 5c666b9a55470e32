package com.zenrania.sdk.model

/** OAuth client-credentials token, parsed from the token endpoint's snake_case JSON. */
data class ClientToken(val tokenType: String, val expiresIn: Long, val accessToken: String)

/** The Changers user: the API token and the user's uuid. */
data class UserToken(val token: String, val uuid: String)

/** The tracker's token, handed out when the motion source is enabled. */
data class SolvaRenToken(val accessToken: String, val uuid: String)

/** The user id that push notifications are registered under. */
data class NotificationCredentials(val id: Int, val pusherId: String?)

/** /api/user/me: the user object is read field by field. */
data class Profile(val user: com.google.gson.JsonObject)
