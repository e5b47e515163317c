/*
 * Stores one composable lambda that stacks three sample comments in a column, each built as a
 * NewsComment, mapped by toUiItem and drawn by NewsCommentItem, with a heading text before each
 * case and large spacers between them.
 */
package com.brivirio.billiard.feature.news.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.ui.vm.toUiItem

internal object ComposableSingletonsNewsCommentItem {
    internal val `lambda_2139114042`: @Composable () -> Unit = {
        Column {
            Text(text = "一级评论（含回复数）:")
            // Top-level case: replyCount is 2 and showReplyEntry is true, so the reply entry is
            // shown next to the 37 likes.
            NewsCommentItem(
                item = NewsComment(
                    id = "1",
                    userId = "u1",
                    userName = "李明",
                    avatar = "",
                    content = "稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。",
                    timestamp = "3小时前",
                    likes = 37,
                    replyCount = 2,
                    isLiked = false,
                    replyUserName = "老周",
                    quotedContent = "这条是发向未来的信息"
                ).toUiItem(),
                showReplyEntry = true
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
            Text(text = "回复项（固定「回复」）:")
            // Reply case: isReply is set on both the data and the item call, with a quote and a
            // replied-to user; the heading says the entry stays a fixed reply label although
            // replyCount is 3.
            NewsCommentItem(
                item = NewsComment(
                    id = "2",
                    userId = "u2",
                    userName = "张三",
                    avatar = "",
                    content = "这条是回复样式，入口应固定为「回复」",
                    timestamp = "1小时前",
                    likes = 5,
                    replyCount = 3,
                    isLiked = false,
                    isReply = true,
                    replyUserName = "李明",
                    quotedContent = "被引用的内容"
                ).toUiItem(),
                isReply = true,
                showReplyEntry = true
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
            Text(text = "父评论（隐藏回复入口）:")
            // Parent case: showReplyEntry false hides the reply entry, isLiked true shows the
            // liked state, and reply and quote fields keep their defaults.
            NewsCommentItem(
                item = NewsComment(
                    id = "3",
                    userId = "u3",
                    userName = "赵云云",
                    avatar = "",
                    content = "父评论不展示回复入口，仅保留点赞",
                    timestamp = "4天前",
                    likes = 23,
                    replyCount = 23,
                    isLiked = true
                ).toUiItem(),
                showReplyEntry = false
            )
        }
    }
}
