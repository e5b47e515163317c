/*
 * Records a long-pressed comment by writing it into nullable shared state, which replaces any
 * comment stored there before.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

internal class LongPressHandler(
    private val comment: NewsCommentUiItem,
    private val longPressCommentState: MutableState<NewsCommentUiItem?>
) : () -> Unit {

    override fun invoke() {
        longPressCommentState.value = comment
    }

}
