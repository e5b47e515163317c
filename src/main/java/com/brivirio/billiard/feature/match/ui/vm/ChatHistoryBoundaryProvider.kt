/*
 * Forwards each chat-history paging state to the view model, so the view model's handler can be
 * passed wherever a plain one-argument function is expected.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.ui.paging.PagedListUiState

internal class ChatHistoryBoundaryProvider(
    private val receiver: MatchDetailViewModel
) : Function1<PagedListUiState<MatchChatMessage>, Unit> {
    override fun invoke(state: PagedListUiState<MatchChatMessage>) {
        receiver.applyChatHistoryPagingState(state)
    }
}
