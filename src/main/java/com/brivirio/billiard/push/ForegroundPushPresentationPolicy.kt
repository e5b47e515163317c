/*
 * A dialog is shown only when the app is in the foreground and in-app push is enabled; applyTo
 * passes the false SDK flag to TencentPushClient's foreground notifications.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.im.push.TencentPushClient

internal object ForegroundPushPresentationPolicy {
    const val sdkNotificationsEnabled = false

    fun shouldShowDialog(isForeground: Boolean, inAppPushEnabled: Boolean): Boolean =
        isForeground && inAppPushEnabled

    fun applyTo(client: TencentPushClient) {
        client.setForegroundNotificationsEnabled(sdkNotificationsEnabled)
    }
}
