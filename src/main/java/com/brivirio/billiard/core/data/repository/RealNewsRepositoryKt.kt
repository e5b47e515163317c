/*
 * Maps network DTOs for news content, covers and comments into domain models. The two comment page
 * mappers hand each item to toPagedResult along with a fallback page number and size. Each item's
 * root comment is first converted by toNewsComment so that its id can be preferred for commentId.
 * Missing ids become empty strings.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentCoverDto
import com.brivirio.billiard.core.network.dto.ContentItemDto
import com.brivirio.billiard.core.network.dto.MyRepliedCommentItemDto
import com.brivirio.billiard.core.network.dto.NewsCommentItemDto
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.RepliedToMeCommentItemDto

/**
 * coverWidth/coverHeight take the DTO's width/height, while width/height take its
 * coverWidth/coverHeight; keep this crossing if fields are renamed. A null contentId yields an
 * empty id.
 */
internal fun ContentItemDto.toDomain(): NewsSummary = NewsSummary(
    id = contentId ?: "",
    title = title,
    coverUrl = coverUrl,
    covers = covers.toDomainCovers(),
    publishTime = publishTime,
    rawPublishTime = publishTime,
    authorNickname = authorNickname,
    authorAvatarUrl = authorAvatarUrl,
    videoUrl = videoUrl,
    commentCount = commentCount,
    contentType = contentType,
    readCount = readCount,
    likeCount = likeCount,
    width = coverWidth,
    height = coverHeight,
    coverWidth = width,
    coverHeight = height,
    favoriteCount = favoriteCount,
    liked = liked,
    favorited = favorited,
    shareCount = shareCount,
    isTop = isTop,
    duration = duration
)

/**
 * Keeps the list order and copies sortOrder as given, without sorting; an empty list yields an
 * empty list.
 */
fun List<ContentCoverDto>.toDomainCovers(): List<NewsCover> {
    return map {
        NewsCover(
            coverUrl = it.coverUrl,
            coverWidth = it.coverWidth,
            coverHeight = it.coverHeight,
            sortOrder = it.sortOrder
        )
    }
}

/**
 * A null newsCommentId or userId becomes an empty string, and a null liked becomes false; the
 * other fields pass through unchanged.
 */
internal fun NewsCommentItemDto.toNewsComment(): NewsComment {
    return NewsComment(
        id = newsCommentId ?: "",
        userId = userId ?: "",
        nickname = nickname,
        avatarUrl = avatarUrl,
        content = content,
        publishTime = publishTime,
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked ?: false
    )
}

/**
 * The receiver may be null; it is passed to toPagedResult together with the fallbacks, and this
 * mapper only supplies the per-item conversion.
 */
internal fun PageDto<MyRepliedCommentItemDto>?.toMyRepliedCommentsPage(
    fallbackPageNum: Int,
    fallbackPageSize: Int
): PagedResult<MyRepliedComment> {
    return toPagedResult(fallbackPageNum, fallbackPageSize) { item ->
        val rootComment = item.rootComment?.toNewsComment()
        // If a root comment exists, its id is never null, so the elvis operator only acts when
        // rootComment is null. If the root's id is blank (its newsCommentId was null, so the id is
        // ""), ifBlank falls back to item.commentId. commentType 2 maps to Reply; any other value,
        // including null, maps to Comment.
        MyRepliedComment(
            // Prefer the root comment's id, fall back to the item's own comment id
            commentId = (rootComment?.id ?: item.commentId).orEmpty().ifBlank { item.commentId.orEmpty() },
            contentId = item.contentId.orEmpty(),
            contentTitle = item.contentTitle,
            parentCommentId = item.parentId.orEmpty(),
            type = if (item.commentType == 2) MyCommentType.Reply else MyCommentType.Comment,
            replyToNickname = item.replyToNickname,
            parentCommentContent = item.parentCommentContent,
            commentContent = item.commentContent,
            createTime = item.createTime,
            replyId = item.contentCommentReplyId.orEmpty(),
            rootComment = rootComment
        )
    }
}

internal fun PageDto<RepliedToMeCommentItemDto>?.toRepliesToMePage(
    fallbackPageNum: Int,
    fallbackPageSize: Int
): PagedResult<ReplyToMyComment> {
    return toPagedResult(fallbackPageNum, fallbackPageSize) { item ->
        val rootComment = item.rootComment?.toNewsComment()
        // The commentId rule matches the one in toMyRepliedCommentsPage: a root id of "" with
        // item.commentId "c7" gives "c7". The other nullable ids become empty strings.
        ReplyToMyComment(
            replyId = item.replyId.orEmpty(),
            contentId = item.contentId.orEmpty(),
            contentTitle = item.contentTitle,
            myCommentId = item.myCommentId.orEmpty(),
            myCommentContent = item.myCommentContent,
            replyNickname = item.replyNickname,
            commentContent = item.commentContent,
            createTime = item.createTime,
            // Prefer the root comment's id, fall back to the item's own comment id
            commentId = (rootComment?.id ?: item.commentId).orEmpty().ifBlank { item.commentId.orEmpty() },
            rootComment = rootComment
        )
    }
}
