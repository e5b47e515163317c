package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 内容分类
 */
@Serializable
data class ContentCategoryDto(
    val contentCategoryId: String = "",
    val contentType: Int = 0,
    val categoryName: String = "",
    val status: String = "0",
    val sortOrder: Int = 0,
)
