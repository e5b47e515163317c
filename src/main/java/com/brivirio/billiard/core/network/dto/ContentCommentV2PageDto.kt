/*
 * Holds one page of news comments and a comment count; either decodes to null when absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContentCommentV2PageDto(
    val pageResult: PageDto<NewsCommentItemDto>? = null,
    val commentCount: Int? = null,
)
