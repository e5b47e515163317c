/*
 * Turns a repository NewsComment into a flat item for comment views, formatting publishTime as a
 * RelativeTime and keeping the original comment in source.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.format.relativeTime

data class NewsCommentUiItem(
    val source: NewsComment,
    val id: String,
    val userId: String,
    val nickname: String,
    val avatarUrl: String,
    val content: String,
    val publishTime: RelativeTime,
    val likeCount: Int,
    val replyCount: Int,
    val liked: Boolean,
    val isDirectReply: Boolean,
    val replyToNickname: String?,
    val quotedContent: String?,
)

/**
 * Copies every field unchanged except publishTime, which goes through relativeTime; the receiver
 * itself becomes source, so the item and its comment stay paired.
 */
fun NewsComment.toUiItem(): NewsCommentUiItem = NewsCommentUiItem(
    source = this,
    id = id,
    userId = userId,
    nickname = nickname,
    avatarUrl = avatarUrl,
    content = content,
    publishTime = relativeTime(publishTime),
    likeCount = likeCount,
    replyCount = replyCount,
    liked = liked,
    isDirectReply = isDirectReply,
    replyToNickname = replyToNickname,
    quotedContent = quotedContent,
)
