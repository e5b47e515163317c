package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 资讯收藏请求体
 */
@Serializable
data class NewsFavoriteReq(
    val contentId: String = ""
)
