/*
 * Decides whether an active notification duplicates a just-received push, using its post time and
 * exact text.
 */
package com.brivirio.billiard.core.im.push

// 前台通知清理仅处理内容完全一致且发布时间接近的系统通知。
private const val FOREGROUND_NOTIFICATION_POST_TIME_TOLERANCE_MS = 250L

internal fun shouldCancelForegroundNotification(
    postTimeMillis: Long,
    receivedAtMillis: Long,
    notificationTitle: String,
    notificationText: String,
    messageTitle: String,
    messageDescription: String,
): Boolean {
    // For example, if the push arrived at 10000, a notification posted at 9750 or later with the
    // same title and text matches, but one posted at 9749 does not.
    return postTimeMillis >= receivedAtMillis - FOREGROUND_NOTIFICATION_POST_TIME_TOLERANCE_MS &&
        notificationTitle == messageTitle &&
        notificationText == messageDescription
}
