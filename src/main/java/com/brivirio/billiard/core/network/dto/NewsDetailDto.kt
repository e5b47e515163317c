/*
 * Holds the detail payload of one news item as one serializable value: its content as HTML or
 * video with size and duration, author details, counters, the current user's liked and favorited
 * flags, and a list of rich-text media.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still works when a key is missing from the payload.
 * Only contentId and authorUserId default to null rather than an empty or zero value, so readers
 * must handle null for those two.
 */
@Serializable
data class NewsDetailDto(
    val contentId: String? = null,
    val contentType: Int = 0,
    val categoryId: String = "",
    val title: String = "",
    val coverUrl: String = "",
    val topicTags: String = "",
    val authorUserId: String? = null,
    val authorNickname: String = "",
    val authorAvatarUrl: String = "",
    val publishTime: String = "",
    val commentCount: Int = 0,
    val readCount: Int = 0,
    val likeCount: Int = 0,
    val favoriteCount: Int = 0,
    val shareCount: Int = 0,
    val favorited: Boolean = false,
    val liked: Boolean = false,
    val contentHtml: String = "",
    val videoUrl: String = "",
    val duration: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val mediaList: List<RichTextMediaDto> = emptyList(),
)
