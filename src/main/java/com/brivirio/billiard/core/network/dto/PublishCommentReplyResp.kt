/*
 * Decodes a response carrying one comment reply id, which stays null when the JSON omits it.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable data class PublishCommentReplyResp(
    val commentReplyId: String? = null,
)
