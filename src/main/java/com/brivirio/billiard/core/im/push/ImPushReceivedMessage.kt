package com.brivirio.billiard.core.im.push

/**
 * 收到的推送消息。
 */
data class ImPushReceivedMessage(
    /** 原始消息 ID。 */
    val messageId: String,
    /** SDK 提供的标题。 */
    val sdkTitle: String,
    /** SDK 提供的描述。 */
    val sdkDescription: String,
    /** 解析后的推送载荷。 */
    val payload: ImPushPayload,
    /** 非致命解析提示。 */
    val warnings: Set<PushPayloadWarning> = emptySet(),
)
