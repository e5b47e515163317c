package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MyCommentType
import com.brivirio.billiard.core.data.repository.MyRepliedComment
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.ReplyToMyComment
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.feature.news.api.NewsRootCommentArgs

private const val MY_COMMENTS_PAGE_SIZE = 10

internal fun <T, R> AppResult<PagedResult<T>>.mapItems(
    transform: (T) -> R,
): AppResult<PagedResult<R>> {
    return when (this) {
        is AppResult.Success -> {
            AppResult.Success(
                PagedResult(
                    items = value.items.map(transform),
                    pageNum = value.pageNum,
                    pageSize = value.pageSize,
                    total = value.total,
                    hasMore = value.hasMore,
                ),
            )
        }

        is AppResult.Failure -> this
    }
}

private fun MyRepliedComment.toUiItem(): MyCommentsUiItem {
    val navigation = when (type) {
        MyCommentType.Comment -> contentId.takeIf(String::isNotBlank)?.let(MyCommentsNavigation::NewsDetail)
        MyCommentType.Reply -> {
            val targetCommentId = commentId.ifBlank { parentCommentId }
            if (contentId.isBlank() || targetCommentId.isBlank()) {
                null
            } else {
                MyCommentsNavigation.CommentReplies(
                    contentId = contentId,
                    rootCommentId = targetCommentId,
                    rootComment = rootComment?.toNavigationArgs(),
                )
            }
        }
    }
    val resolvedCommentId = when (type) {
        MyCommentType.Comment -> commentId
        MyCommentType.Reply -> replyId.ifBlank { listOf(commentId, createTime, commentContent).joinToString("_") }
    }
    return MyCommentsUiItem(
        stableKey = "my_replied_${type.name.lowercase()}_$resolvedCommentId",
        contentTitle = contentTitle,
        bodyLabel = if (type == MyCommentType.Reply) MyCommentsBubbleLabel.ReplyTo else null,
        bodyText = replyToNickname,
        anchorText = parentCommentContent,
        footerLabel = if (type == MyCommentType.Reply) MyCommentsBubbleLabel.MyReply else MyCommentsBubbleLabel.MyComment,
        footerText = commentContent,
        timeText = relativeTime(createTime),
        navigation = navigation,
    )
}

private fun ReplyToMyComment.toUiItem(): MyCommentsUiItem {
    val targetCommentId = commentId.ifBlank { myCommentId }
    return MyCommentsUiItem(
        stableKey = "replied_to_me_${replyId.ifBlank { listOf(commentId, myCommentId, createTime, commentContent).joinToString("_") }}",
        contentTitle = contentTitle,
        bodyLabel = MyCommentsBubbleLabel.MyComment,
        anchorText = myCommentContent,
        footerLabel = MyCommentsBubbleLabel.RepliedToMe,
        footerNickname = replyNickname,
        footerText = commentContent,
        timeText = relativeTime(createTime),
        navigation = if (
            contentId.isBlank() ||
            targetCommentId.isBlank()
        ) {
            null
        } else {
            MyCommentsNavigation.CommentReplies(
                contentId = contentId,
                rootCommentId = targetCommentId,
                rootComment = rootComment?.toNavigationArgs(),
            )
        },
    )
}

private fun NewsComment.toNavigationArgs(): NewsRootCommentArgs? {
    if (id.isBlank()) {
        return null
    }
    return NewsRootCommentArgs(
        id = id,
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
        quotedContent = quotedContent,
    )
}
