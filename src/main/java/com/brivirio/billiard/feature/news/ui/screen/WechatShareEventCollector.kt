/*
 * Turns WeChat share results into toasts only for a share this screen started, using the pending
 * share channel as an in-flight marker.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.flow.FlowCollector

private class WechatShareEventCollector(
    private val context: Context,
    private val pendingShareChannel: MutableState<String?>
) : FlowCollector<WechatShareEvent> {
    override suspend fun emit(event: WechatShareEvent) {
        // With no pending share, success, cancel and error events are ignored.
        if (pendingShareChannel.value == null) return
        val messageRes = when (event) {
            WechatShareEvent.Success -> R.string.news_share_success
            WechatShareEvent.Cancel -> R.string.news_share_cancelled
            is WechatShareEvent.Error -> R.string.news_share_failed
        }
        AppToast.makeText(context, context.getString(messageRes), Toast.LENGTH_SHORT).show()
        // Clearing the marker limits each started share to one toast.
        pendingShareChannel.value = null
    }
}
