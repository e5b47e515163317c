/*
 * Forwards each collected share event to consumeShareEvent, together with the stored view model,
 * context, pending channel and token states, and news id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class NewsDetailShareEventCollector(
    private val viewModel: NewsDetailViewModel,
    private val context: Context,
    private val pendingShareChannel: MutableState<String?>,
    private val pendingShareToken: MutableState<Long?>,
    private val newsId: String
) : FlowCollector<WechatShareEvent> {
    override suspend fun emit(event: WechatShareEvent) {
        // Since consumeShareEvent returns early without a pending token, events that arrive after
        // the share was already settled are dropped.
        consumeShareEvent(
            viewModel = viewModel,
            context = context,
            pendingShareChannel = pendingShareChannel,
            pendingShareToken = pendingShareToken,
            newsId = newsId,
            event = event
        )
    }
}
