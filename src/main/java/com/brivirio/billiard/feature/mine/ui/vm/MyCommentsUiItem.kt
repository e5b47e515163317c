/*
 * Display model for one comment row: a news title, an optional context bubble, the content bubble,
 * a relative publish time and an optional navigation target.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.format.RelativeTime

data class MyCommentsUiItem(
    val id: String,
    val newsTitle: String,
    val contextLabel: MyCommentsBubbleLabel? = null,
    val contextNickname: String = "",
    val contextContent: String = "",
    val contentLabel: MyCommentsBubbleLabel,
    val contentNickname: String = "",
    val content: String,
    val publishTime: RelativeTime,
    val navigation: MyCommentsNavigation? = null,
)
