/*
 * Shows a toast for each WeChat share result, but only while a pending share channel is recorded,
 * and then clears that channel. The helpers at the bottom read and write that state and are also
 * called from shareVideoWebPage.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.flow.FlowCollector

// 收集微信分享完成事件。
internal class ShareEventCollector(
    private val context: Context,
    private val pendingShareChannel: MutableState<String?>,
) : FlowCollector<WechatShareEvent> {
    override suspend fun emit(value: WechatShareEvent) {
        // Results that arrive with no pending channel are ignored, including repeats after the
        // first result has been handled.
        if (getPendingShareChannel(pendingShareChannel) == null) return
        // The when is an expression and must be exhaustive over the event types, so a new event
        // type has to be mapped here. Error is matched with is because it is a class rather than a
        // single object.
        val messageResId = when (value) {
            WechatShareEvent.Success -> R.string.news_share_success
            WechatShareEvent.Cancel -> R.string.news_share_cancelled
            is WechatShareEvent.Error -> R.string.news_share_failed
        }
        AppToast.makeText(context, context.getString(messageResId), Toast.LENGTH_SHORT).show()
        // Clearing after the toast makes any later duplicate event hit the early return above.
        setPendingShareChannel(pendingShareChannel, null)
    }
}

internal fun getPendingShareChannel(state: MutableState<String?>): String? = state.value

internal fun setPendingShareChannel(state: MutableState<String?>, channel: String?) {
    state.value = channel
}
