/*
 * Emits one lazy-list row per comment, each drawn by MyCommentRow.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsNavigation
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiItem

/** 评论列表的每一行。 */
internal fun LazyListScope.MyCommentListRows(
    items: List<MyCommentsUiItem>,
    onNavigate: (MyCommentsNavigation) -> Unit,
) {
    // Keying by id keeps each row's state with its comment when the list changes, so ids must be
    // unique. The single content type lets rows reuse each other's compositions.
    items(
        items = items,
        key = ::commentConsistentKey,
        contentType = ::commentConsistentContentType,
    ) { item ->
        MyCommentRow(item = item, onNavigate = onNavigate)
    }
}
