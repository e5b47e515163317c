/*
 * Carries one content item's fields as decoded from network JSON with kotlinx.serialization, and
 * every property has a default, so a payload that lacks a key still decodes.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only contentId and authorUserId are nullable; the other fields fall back to empty strings, zero
 * or false, so a missing value reads the same as a real zero or blank.
 */
@Serializable
data class ContentItemDto(
    val contentId: String? = null,
    val contentType: Int = 0,
    val categoryId: String = "",
    val title: String = "",
    val coverUrl: String = "",
    val covers: List<ContentCoverDto> = emptyList(),
    val topicTags: String = "",
    val authorUserId: String? = null,
    val authorNickname: String = "",
    val authorAvatarUrl: String = "",
    val publishTime: String = "",
    val videoUrl: String = "",
    val commentCount: Int = 0,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val readCount: Int = 0,
    val likeCount: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val favoriteCount: Int = 0,
    val shareCount: Int = 0,
    val viewTime: String = "",
    val favoriteTime: String = "",
    val isTop: Int = 0,
    val duration: Int = 0
)
