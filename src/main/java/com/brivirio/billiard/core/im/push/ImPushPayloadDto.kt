/*
 * Holds an IM push payload decoded by kotlinx.serialization, with a default for every field.
 */
package com.brivirio.billiard.core.im.push

import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults, so content alone is never null.
 */
@Serializable
internal data class ImPushPayloadDto(
    val messageType: Int? = null,
    val bizType: Int? = null,
    val bizId: String? = null,
    val pushId: String? = null,
    val content: String = "",
    val title: String? = null,
    val senderUserId: String? = null,
    val extra: ImPushExtraDto? = null
)
