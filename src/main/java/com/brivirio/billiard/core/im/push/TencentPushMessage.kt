package com.brivirio.billiard.core.im.push

/**
 * 推送消息载荷：
 * - title / description：标题与正文
 * - ext：扩展字段
 */
data class TencentPushMessage(
    val messageId: String,
    val title: String,
    val description: String,
    val ext: String,
)
