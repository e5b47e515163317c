/*
 * Adapts the model's displayable chat history loader into a suspend function of session id, page
 * number and page size, so a paging component can call it as a plain function.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.PagedResult

internal class ChatHistoryPageFetcher(
    private val model: MatchDetailViewModel
) : suspend (Long, Int, Int) -> AppResult<PagedResult<MatchChatMessage>> {
    /**
     * Named arguments keep pageNum and pageSize, both Int, from being swapped.
     */
    override suspend fun invoke(
        sessionId: Long,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<MatchChatMessage>> = model.loadDisplayableChatHistoryPage(
        sessionId = sessionId,
        pageNum = pageNum,
        pageSize = pageSize
    )
}
