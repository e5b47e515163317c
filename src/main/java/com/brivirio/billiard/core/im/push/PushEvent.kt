/*
 * Push events are a received message, a clicked notification's extra string, or a revoked message
 * ID.
 */
package com.brivirio.billiard.core.im.push

/** 推送事件。 */
sealed interface PushEvent {
    data class MessageReceived(val message: TencentPushMessage) : PushEvent
    data class NotificationClicked(val ext: String) : PushEvent
    data class MessageRevoked(val messageId: String) : PushEvent
}
