/*
 * Immutable feedback entry; reply content and reply time stay null unless the caller supplies
 * them.
 */
package com.brivirio.billiard.core.data.repository

data class FeedbackRecord(
    val id: String,
    val type: Int,
    val typeName: String,
    val content: String,
    val createTime: String,
    val isReplied: Boolean,
    val replyContent: String? = null,
    val replyTime: String? = null
)
