/*
 * Serializable request body carrying the id of a comment reply to delete.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsCommentDeleteReq(
    val commentReplyId: String = ""
)
