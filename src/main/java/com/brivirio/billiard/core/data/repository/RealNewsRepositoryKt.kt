package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentCoverDto
import com.brivirio.billiard.core.network.dto.ContentItemDto
import com.brivirio.billiard.core.network.dto.MyRepliedCommentItemDto
import com.brivirio.billiard.core.network.dto.NewsCommentItemDto
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.RepliedToMeCommentItemDto

/**
 * coverWidth/coverHeight take the DTO's width/height, while mediaWidth/mediaHeight take its
 * coverWidth/coverHeight; keep this crossing if fields are renamed. A null contentId yields an
 * empty id.
 */
internal fun ContentItemDto.toDomain(): NewsSummary = NewsSummary(
    id = contentId ?: "",
    title = title,
    coverUrl = coverUrl,
    coverImages = covers.toDomainCovers(),
    publishTime = publishTime,
    rawPublishTime = publishTime,
    author = authorNickname,
    authorAvatarUrl = authorAvatarUrl,
    videoUrl = videoUrl,
    commentCount = commentCount,
    type = contentType,
    readCount = readCount,
    likeCount = likeCount,
    coverWidth = width,
    coverHeight = height,
    mediaWidth = coverWidth,
    mediaHeight = coverHeight,
    favoriteCount = favoriteCount,
    isLiked = liked,
    isFavorited = favorited,
    shareCount = shareCount,
    isTop = isTop
)

/**
 * Keeps the list's order and does not sort by sortOrder; an empty list gives an empty list.
 */
fun List<ContentCoverDto>.toDomainCovers(): List<NewsCover> {
    return map {
        NewsCover(
            url = it.coverUrl,
            width = it.coverWidth,
            height = it.coverHeight,
            order = it.sortOrder
        )
    }
}

/**
 * Null ids become empty strings and a null liked flag counts as not liked.
 */
internal fun NewsCommentItemDto.toNewsComment(): NewsComment {
    return NewsComment(
        id = newsCommentId ?: "",
        userId = userId ?: "",
        userName = nickname,
        userAvatarUrl = avatarUrl,
        content = content,
        timeText = publishTime,
        likeCount = likeCount,
        replyCount = replyCount,
        isLikedByMe = liked ?: false
    )
}

internal fun PageDto<MyRepliedCommentItemDto>.toMyRepliedCommentsPage(
    fallbackPageNum: Int,
    fallbackPageSize: Int
): PagedResult<MyRepliedComment> {
    return toPagedResult(fallbackPageNum, fallbackPageSize) { item ->
        val rootComment = item.rootComment?.toNewsComment()
        // toNewsComment turns a null id into "", so the elvis only picks commentId when
        // rootComment is null; ifBlank also covers a root comment whose id was missing. A
        // commentType of exactly 2 maps to Reply; any other value, null included, maps to Comment.
        MyRepliedComment(
            // Prefer the root comment's id, fall back to the item's own comment id
            id = (rootComment?.id ?: item.commentId).orEmpty().ifBlank { item.commentId.orEmpty() },
            newsId = item.contentId.orEmpty(),
            newsTitle = item.contentTitle,
            commentId = item.parentId.orEmpty(),
            commentType = if (item.commentType == 2) MyCommentType.Reply else MyCommentType.Comment,
            replyToNickname = item.replyToNickname,
            originalContent = item.parentCommentContent,
            replyContent = item.commentContent,
            replyTimeText = item.createTime,
            contentCommentId = item.contentCommentReplyId.orEmpty(),
            rootComment = rootComment
        )
    }
}

internal fun PageDto<RepliedToMeCommentItemDto>.toRepliesToMePage(
    fallbackPageNum: Int,
    fallbackPageSize: Int
): PagedResult<ReplyToMyComment> {
    return toPagedResult(fallbackPageNum, fallbackPageSize) { item ->
        val rootComment = item.rootComment?.toNewsComment()
        // contentBlockId uses the same root-first fallback as the id in toMyRepliedCommentsPage.
        ReplyToMyComment(
            id = item.replyId.orEmpty(),
            newsId = item.contentId.orEmpty(),
            newsTitle = item.contentTitle,
            commentId = item.myCommentId.orEmpty(),
            originalComment = item.myCommentContent,
            replyUserName = item.replyNickname,
            replyContent = item.commentContent,
            replyTimeText = item.createTime,
            // Prefer the root comment's id, fall back to the item's own comment id
            contentBlockId = (rootComment?.id ?: item.commentId).orEmpty().ifBlank { item.commentId.orEmpty() },
            rootComment = rootComment
        )
    }
}
