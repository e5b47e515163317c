/*
 * Turns the result of a WeChat share into a message, but only while pendingShareChannel holds a
 * value. Events that arrive with no pending channel are dropped. After one message the channel is
 * cleared, so a second event for the same share shows nothing.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.feature.match.R
import kotlinx.coroutines.flow.FlowCollector

internal class MatchShareEventCollector(
    private val onShowMessage: (String) -> Unit,
    private val context: Context,
    private val pendingShareChannel: MutableState<String?>
) : FlowCollector<WechatShareEvent> {
    override suspend fun emit(value: WechatShareEvent) {
        if (pendingShareChannel.value == null) return
        val message = when (value) {
            WechatShareEvent.Success -> R.string.match_detail_share_success
            WechatShareEvent.Cancel -> R.string.match_detail_share_cancelled
            is WechatShareEvent.Error -> R.string.match_detail_share_failed
        }
        onShowMessage(context.getString(message))
        pendingShareChannel.value = null
    }
}
