/*
 * Puts reply navigation behind a login gate. Invoking it hands a ReplyNavigation to
 * onRequireLogin, which decides whether it runs; the Boolean result is ignored.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

internal class ReplyRequest(
    private val onRequireLogin: (() -> Unit) -> Boolean,
    private val onNavigateToReply: (NewsComment) -> Unit,
    private val comment: NewsCommentUiItem
) : () -> Unit {

    override fun invoke() {
        onRequireLogin(
            ReplyNavigation(
                onNavigateToReply = onNavigateToReply,
                comment = comment
            )
        )
    }
}
