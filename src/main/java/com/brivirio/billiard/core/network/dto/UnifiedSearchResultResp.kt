package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional: a missing
 * page decodes as null, and a missing queryType decodes to its default.
 */
@Serializable
data class UnifiedSearchResultResp(
    val queryType: String = "",
    val newsPage: PageDto<ContentItemDto>? = null,
    val videoPage: PageDto<ContentItemDto>? = null,
    val eventPage: PageDto<ContestItemResp>? = null,
    val playerPage: PageDto<PlayerFollowDto>? = null,
    val battlePage: PageDto<SearchBattleItemResp>? = null
)
