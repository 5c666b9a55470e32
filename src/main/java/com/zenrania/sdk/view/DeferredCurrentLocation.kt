/*
 * Private suspend extension that returns getLastLocation's result unchanged, null included.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.model.Location

private suspend fun ChangersView.deferredCurrentLocation(): Location? {
    return getLastLocation()
}
