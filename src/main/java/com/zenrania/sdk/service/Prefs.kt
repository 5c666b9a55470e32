/*
 * Stores SDK session state as key–value pairs in one private SharedPreferences file. Each property
 * reads its key with a fixed default, so a missing entry gives an empty string, "n/a", 0, false or
 * 1 instead of null. Compound values such as the client, user and SolvaRen tokens are split across
 * several keys and written in one editor. Most setters use commit, which writes synchronously. The
 * lastEvent, lastRefreshed and lastTrasmitted setters use apply, which writes in the background.
 * clear wipes every key, stops SolvaRen tracking if it is running, and then sets the
 * cookie-clearing flag.
 */
package com.zenrania.sdk.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.UserToken
import de.solvaren.tracker.SolvaRen

/**
 * Suppresses the lint warning raised for calling commit instead of apply.
 */
@SuppressLint("ApplySharedPref")
internal class Prefs(context: Context) {

    companion object {
        private const val ALLOW_NOTIFICATIONS = "allow_notifications"
        private const val CLIENT_TOKEN = "client_token"
        private const val CLIENT_TOKEN_EXPIRES_IN = "client_token_expires_in"
        private const val CLEAR_COOKIES = "clear_cookies"
        private const val CLIENT_TOKEN_TYPE = "client_token_type"
        private const val DEEP_LINK_URL = "deeplink"
        private const val LAST_EVENT = "last_event"
        private const val FILE_NAME = "changers_sdk"
        private const val PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted"
        private const val PUSHER_USER_ID = "pusher_user_id"
        private const val MOTION_TAG_TOKEN = "motion_tag_token"
        private const val MOTION_TAG_ID = "motion_tag_id"
        private const val REFEREE_ID = "referee_id"
        private const val TOKEN_IS_INVALID = "token_is_invalid"
        private const val TRACKING_SOURCE = "tracking_source"
        private const val UUID = "uuid"
        private const val LAST_TRANSMITTED = "last_transmitted"
        private const val LAST_REFRESHED = "last_refreshed"
        private const val USER_ID = "id"
        private const val USER_TOKEN = "user_token"
    }

    /**
     * Every property and both clearing methods go through this one preferences instance.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * The editor clears every key, including the user token, the consent flags and the last
     * transmission data.
     */
    fun clear() {
        prefs.edit().clear().commit()
        // The SolvaRen singleton is asked for its state so tracking is stopped only while it is
        // active.
        if(SolvaRen.getInstance().isTrackingActive){
            SolvaRen.getInstance().stop()
        }
        // This must be set after the commit above, or clearing would erase it. It stays true after
        // the wipe.
        clearCookies = true
    }

    /**
     * Writes empty strings instead of removing the keys. The userToken getter then returns the
     * same empty values as it would for missing keys.
     */
    internal fun clearToken() {
        prefs.edit().putString(USER_TOKEN, "").putString(UUID, "").commit()
    }

    var allowNotifications: Boolean
        get() = prefs.getBoolean(ALLOW_NOTIFICATIONS, false)
        set(value) {
            prefs.edit().putBoolean(ALLOW_NOTIFICATIONS, value).commit()
        }

    var clearCookies: Boolean
        get() = prefs.getBoolean(CLEAR_COOKIES, false)
        set(value) {
            prefs.edit().putBoolean(CLEAR_COOKIES, value).commit()
        }

    var clientToken: ClientToken
        get() {
            // A missing token or type becomes "" and a missing expiry becomes 0, so the getter
            // never returns null fields.
            val token = prefs.getString(CLIENT_TOKEN, null) ?: ""
            val type = prefs.getString(CLIENT_TOKEN_TYPE, null) ?: ""
            val expiry = prefs.getLong(CLIENT_TOKEN_EXPIRES_IN, 0)
            return ClientToken(type, expiry, token)
        }
        set(value) {
            prefs.edit().putString(CLIENT_TOKEN, value.accessToken)
                .putString(CLIENT_TOKEN_TYPE, value.tokenType)
                .putLong(CLIENT_TOKEN_EXPIRES_IN, value.expiresIn)
                .commit()
        }

    var deeplinkUrl: String
        get() = prefs.getString(DEEP_LINK_URL, "") ?: ""
        set(value) {
            prefs.edit().putString(DEEP_LINK_URL, value).commit()
        }

    var lastEvent: String
        get() = prefs.getString(LAST_EVENT, "n/a") ?: "n/a"
        set(value) {
            // apply returns at once and writes later, so a crash right after the call can lose
            // this value.
            prefs.edit().putString(LAST_EVENT, value).apply()
        }

    var lastRefreshed: Long
        get() = prefs.getLong(LAST_REFRESHED, 0)
        set(value) {
            prefs.edit().putLong(LAST_REFRESHED, value).apply()
        }

    var lastTrasmitted: String
        get() = prefs.getString(LAST_TRANSMITTED, "n/a") ?: "n/a"
        set(value) {
            prefs.edit().putString(LAST_TRANSMITTED, value).apply()
        }

    /**
     * The token and its uuid are stored under the motion_tag keys. Missing keys read as empty
     * strings.
     */
    var solvaRenToken: SolvaRenToken
        get() {
            val token = prefs.getString(MOTION_TAG_TOKEN, "") ?: ""
            val uuid = prefs.getString(MOTION_TAG_ID, "") ?: ""
            return SolvaRenToken(token, uuid)
        }
        set(value) {
            prefs.edit().putString(MOTION_TAG_TOKEN, value.accessToken)
                .putString(MOTION_TAG_ID, value.uuid)
                .commit()
        }

    var notificationCredentials: NotificationCredentials
        get() {
            // The id is read from the key "id" and defaults to 0 when absent.
            val id = prefs.getInt(USER_ID, 0)
            val pusherId = prefs.getString(PUSHER_USER_ID, "") ?: ""
            return NotificationCredentials(id, pusherId)
        }
        set(value){
            prefs.edit().putInt(USER_ID, value.id).putString(PUSHER_USER_ID, value.pusherId).commit()
        }

    var privacyPolicyAccepted: Boolean
        get() = prefs.getBoolean(PRIVACY_POLICY_ACCEPTED, false)
        set(value) {
            prefs.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, value).commit()
        }

    var refereeId: String
        get() = prefs.getString(REFEREE_ID, "") ?: ""
        set(value) {
            prefs.edit().putString(REFEREE_ID, value).commit()
        }

    var tokenIsInvalid: Boolean
        get() = prefs.getBoolean(TOKEN_IS_INVALID, false)
        set(value) {
            prefs.edit().putBoolean(TOKEN_IS_INVALID, value).commit()
        }

    var trackingSource: Int
        get() = prefs.getInt(TRACKING_SOURCE, 1)
        set(value) {
            prefs.edit().putInt(TRACKING_SOURCE, value).commit()
        }

    /**
     * Shares the UUID and USER_TOKEN keys that clearToken blanks. After clearToken, this getter
     * returns a UserToken with two empty strings.
     */
    var userToken: UserToken
        get() {
            val uuid = prefs.getString(UUID, "") ?: ""
            val token = prefs.getString(USER_TOKEN, "") ?: ""
            return UserToken(token, uuid)
        }
        set(value) {
            prefs.edit().putString(USER_TOKEN, value.token)
                .putString(UUID, value.uuid)
                .commit()
        }

}
