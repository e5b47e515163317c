/*
 * Opens the reply screen for one comment and passes the repository comment held in its source, not
 * the UI item.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

internal class ReplyNavigation(
    private val onNavigateToReply: (NewsComment) -> Unit,
    private val comment: NewsCommentUiItem
) : () -> Unit {

    override fun invoke() {
        onNavigateToReply(comment.source)
    }

}
