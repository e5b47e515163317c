/*
 * Bundles one IM push: only the message type, business type and content are required, and the rest
 * default to null.
 */
package com.brivirio.billiard.core.im.push

data class ImPushPayload(
    val messageType: ImPushMessageType,
    val bizType: ImPushBizType,
    val bizId: String? = null,
    val pushId: String? = null,
    val content: String,
    val title: String? = null,
    val senderUserId: String? = null,
    val extra: ImPushExtra? = null,
)
