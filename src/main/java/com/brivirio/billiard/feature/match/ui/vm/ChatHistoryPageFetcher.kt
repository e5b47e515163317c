package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.PagedResult

internal class ChatHistoryPageFetcher(
    private val model: MatchDetailViewModel
) : suspend (Long, Int, Int) -> AppResult<PagedResult<MatchChatMessage>> {
    /**
     * Maps p1, p2 and p3 to sessionId, pageNum and pageSize. All are plain numbers, so the compiler
     * will not catch them in the wrong order.
     */
    override suspend fun invoke(
        p1: Long,
        p2: Int,
        p3: Int
    ): AppResult<PagedResult<MatchChatMessage>> = model.loadDisplayableChatHistoryPage(
        sessionId = p1,
        pageNum = p2,
        pageSize = p3
    )
}
