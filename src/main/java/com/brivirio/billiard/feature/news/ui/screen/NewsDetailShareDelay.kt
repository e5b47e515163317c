/*
 * Settles a share as successful if it is still pending after an 800 millisecond wait.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import kotlinx.coroutines.delay

internal suspend fun consumeShareAfterDelay(
    pendingShareToken: MutableState<Long?>,
    viewModel: NewsDetailViewModel,
    context: Context,
    pendingShareChannel: MutableState<String?>,
    newsId: String
) {
    // If the coroutine is cancelled during this wait, the success path never runs.
    delay(800L)
    // A share still pending after the delay is treated as successful.
    if (pendingShareToken.value != null) {
        // No tracker is passed here, so the success report uses the default null tracker.
        consumeShareEvent(
            viewModel = viewModel,
            context = context,
            pendingShareChannel = pendingShareChannel,
            pendingShareToken = pendingShareToken,
            newsId = newsId,
            event = WechatShareEvent.Success
        )
    }
}
