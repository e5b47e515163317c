/*
 * Models a search reply as a query type plus four optional result pages, each with its own item
 * type.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent JSON fields fall back to empty text or null.
 */
@Serializable
data class SearchResultResp(
    val queryType: String = "",
    val newsPage: PageDto<ContentItemDto>?=null,
    val videoPage: PageDto<ContentItemDto>?=null,
    val eventPage: PageDto<ContestItemResp>?=null,
    val playerPage: PageDto<PlayerFollowDto>?=null
)
