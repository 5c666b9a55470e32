/*
 * Only calls Changers.pusherAuthenticateUser, so anything that call throws reaches the caller.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

internal fun restartSolvaRenRequest() {
    Changers.pusherAuthenticateUser()
}
