package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 获取评论列表
 */
@Serializable
data class NewsCommentListReq(
    /** 新闻id */
    val contentId: String = "",
    /** 当前页，默认 1 */
    val pageNum: Int = 1,
    /** 每页显示条数，默认 10 */
    val pageSize: Int = 10,
    /** 排序方式，默认 1 */
    val sortType: Int = 1
)
