/*
 * Wraps a request function so callers get a result through a callback.
 */
package com.brivirio.billiard.core.ui.permission

class NotificationPermissionRequester internal constructor(
    private val requestBlock: ((NotificationPermissionResult) -> Unit) -> Unit,
) {
    fun request(onResult: (NotificationPermissionResult) -> Unit) {
        requestBlock(onResult)
    }
}
