/*
 * After a short wait, consumes a success share event if the share is still pending. The check
 * reads pendingShareToken only after the delay, so a result handled earlier is not counted twice.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import kotlinx.coroutines.delay

private class NewsDetailShareObserver(
    private val pendingShareToken: MutableState<Long?>,
    private val viewModel: NewsDetailViewModel,
    private val context: Context,
    private val pendingShareChannel: MutableState<String?>,
    private val analyticsTracker: AnalyticsTracker,
    private val newsId: String,
) {
    suspend operator fun invoke() {
        // If something clears the pending token within these 800 ms, this call consumes nothing.
        delay(800)
        // A share still pending after the delay is treated as successful.
        if (pendingShareToken.value != null) {
            consumeShareEvent(viewModel, context, pendingShareChannel, pendingShareToken, analyticsTracker, newsId, WechatShareEvent.Success)
        }
    }
}
