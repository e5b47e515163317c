package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 资讯列表请求
 */
@Serializable
data class NewsListReq(
    /** 内容类型，null 表示不限 */
    val contentType: Int? = null,
    /** 分类 id */
    val categoryId: String? = null,
    /** 游标：时间 */
    val cursorTime: String? = null,
    /** 游标：内容 id */
    val cursorId: String? = null,
    /** 翻页方向 */
    val direction: String? = null,
    val pageNum: Int = 1,
    val pageSize: Int = 10,
)
