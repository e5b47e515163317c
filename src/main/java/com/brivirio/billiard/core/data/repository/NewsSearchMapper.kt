/*
 * Maps a ContentItemDto to a NewsSummary for news search by calling the toSearchNewsSummary
 * extension.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentItemDto

private data object NewsSearchMapper : (ContentItemDto) -> NewsSummary {
    override fun invoke(input: ContentItemDto): NewsSummary = input.toSearchNewsSummary()
}
