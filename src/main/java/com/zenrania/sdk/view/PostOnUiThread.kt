/*
 * Runs the action at once on the calling thread, with no dispatch.
 */
package com.zenrania.sdk.view

private fun ChangersView.postOnUIThread(action: () -> Unit) {
    action()
}
