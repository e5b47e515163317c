/*
 * Holds a comment like toggle's result: the resulting like state and like count.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing JSON fields decode to false and 0.
 */
@Serializable
data class NewsCommentLikeToggleResp(
    val liked: Boolean = false,
    val likeCount: Int = 0
)
