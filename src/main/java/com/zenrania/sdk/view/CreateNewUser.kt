/*
 * Asks Changers to sign up a new user and returns its token; any Throwable from signup is logged
 * and turned into a null result.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger

internal fun createNewUserRequest(): UserToken? {
    return try {
        val user = Changers.signup()
        Logger.logIfDebug("com.zenrania.sdk", "User uuid='${user.uuid}' created.")
        user
    } catch(e: Throwable) {
        Logger.e("com.zenrania.sdk", "Cannot create user. ERROR: $e")
        null
    }
}
