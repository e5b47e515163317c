/*
 * Serializable request body holding a content ID, comment text and comment and parent IDs that
 * default to "0", plus an optional user ID to reply to.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is experimental; Mode.NEVER leaves a null
 * replyToUserId out even when the Json instance encodes defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PostNewsCommentReq(
    @SerialName("contentId")
    val contentId: String = "",
    @SerialName("content")
    val content: String = "",
    @SerialName("commentId")
    val commentId: String = "0",
    @SerialName("parentId")
    val parentId: String = "0",
    // Only sent when a target user is set
    @SerialName("replyToUserId")
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val replyToUserId: String? = null
)
