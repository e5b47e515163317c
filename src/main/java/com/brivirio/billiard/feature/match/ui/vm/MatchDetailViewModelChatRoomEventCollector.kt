/*
 * Feeds each chat-room event from a flow straight into the view model's handler, and emit returns
 * only after that handler returns.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.ChatRoomEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MatchDetailViewModelChatRoomEventCollector(
    private val model: MatchDetailViewModel
) : FlowCollector<ChatRoomEvent> {
    override suspend fun emit(value: ChatRoomEvent) {
        model.onChatRoomEvent(value)
    }
}
