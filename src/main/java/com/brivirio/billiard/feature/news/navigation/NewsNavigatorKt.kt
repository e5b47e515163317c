/*
 * Turns navigation arguments back into the repository's comment model, visible only inside this
 * module; the annotation fixes the JVM class name of the generated file.
 */
@file:JvmName("NewsNavigatorKt")

package com.brivirio.billiard.feature.news.navigation

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.api.NewsRootCommentArgs

/**
 * Copies each field one to one, with commentId becoming id.
 */
internal fun NewsRootCommentArgs.toNewsComment(): NewsComment = NewsComment(
    id = commentId,
    userId = userId,
    nickname = nickname,
    avatarUrl = avatarUrl,
    content = content,
    publishTime = publishTime,
    likeCount = likeCount,
    replyCount = replyCount,
    liked = liked,
    parentId = parentId,
    isDirectReply = isDirectReply,
    replyToNickname = replyToNickname,
    quotedContent = quotedContent
)
