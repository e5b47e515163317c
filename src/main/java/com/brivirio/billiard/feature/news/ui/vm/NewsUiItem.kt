package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.format.RelativeTime

/**
 * UI 层新闻数据模型。
 *
 * @property publishTime 结构化的发布时间
 * @property rawPublishTime 原始时间字符串
 * @property duration 时长
 */
data class NewsUiItem(
    val id: String,
    val title: String,
    val coverImage: String,
    val publishTime: RelativeTime,
    val rawPublishTime: String = "",
    val authorName: String = "",
    val authorAvatarUrl: String = "",
    val videoUrl: String = "",
    val readCount: Int = 0,
    val commentCount: Int = 0,
    val likeCount: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val favoriteCount: Int = 0,
    val shareCount: Int = 0,
    val isLiked: Boolean = false,
    val isFavorited: Boolean = false,
    val duration: String = "",
    /** 内容类型 */
    val contentType: Int = 0,
    val isPinned: Boolean = false,
    /** 封面图片列表 */
    val coverImages: List<String> = emptyList(),
)
