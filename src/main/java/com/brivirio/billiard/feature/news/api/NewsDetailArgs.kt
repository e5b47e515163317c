/*
 * Navigation argument holding one news id; construction throws IllegalArgumentException when the
 * id is blank.
 */
package com.brivirio.billiard.feature.news.api

/**
 * 资讯详情跳转参数。
 *
 * - [newsId]: 资讯详情页主键
 */
data class NewsDetailArgs(
    val newsId: String
) {
    init {
        require(newsId.isNotBlank()) { "newsId must not be blank" }
    }
}
