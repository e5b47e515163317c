/*
 * Immutable summary of a news item. Only id and title are required; every other field defaults to
 * an empty string, zero or false, so an item built from partial data still has a value for every
 * field.
 */
package com.brivirio.billiard.core.data.repository

data class NewsSummary(
    val id: String,
    val title: String,
    val coverUrl: String = "",
    val covers: List<NewsCover> = emptyList(),
    val publishTime: String = "",
    val rawPublishTime: String = "",
    val authorNickname: String = "",
    val authorAvatarUrl: String = "",
    val videoUrl: String = "",
    val commentCount: Int = 0,
    val contentType: Int = 0,
    val readCount: Int = 0,
    val likeCount: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val favoriteCount: Int = 0,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val shareCount: Int = 0,
    val isTop: Int = 0,
    val duration: Int = 0,
)
