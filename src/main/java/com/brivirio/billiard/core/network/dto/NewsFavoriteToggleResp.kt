package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 资讯收藏切换响应
 */
@Serializable
data class NewsFavoriteToggleResp(
    val favorited: Boolean = false,
    val favoriteCount: Int = 0
)
