/*
 * Holds one parent comment item together with a list of reply items.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

internal data class CommentGroup(
    val parent: NewsCommentUiItem,
    val replies: List<NewsCommentUiItem>,
)
