/*
 * Full news article: id, title and HTML body are required, while author, counters, like and
 * favorite flags, video fields and body media fall back to empty, zero or false.
 */
package com.brivirio.billiard.core.data.repository

data class NewsDetail(
    val id: String,
    val title: String,
    val contentHtml: String,
    val coverUrl: String = "",

    // 分类
    val categoryId: String = "",

    // 内容类型
    val contentType: Int = 0,

    // 作者
    val authorName: String = "",
    val authorAvatar: String = "",
    val authorId: String = "",

    val publishTime: String = "",

    val commentCount: Int = 0,
    val readCount: Int = 0,
    val likeCount: Int = 0,
    val favoriteCount: Int = 0,
    val shareCount: Int = 0,

    val isFavorited: Boolean = false,
    val isLiked: Boolean = false,

    // 视频相关
    val videoUrl: String = "",      // 视频地址
    val duration: Int = 0,          // 时长
    val width: Int = 0,             // 视频宽
    val height: Int = 0,            // 视频高

    // 正文媒体
    val mediaList: List<RichTextMedia> = emptyList()
)
