/*
 * Adapts a ContentItemDto to a NewsSummary by delegating to the toSearchNewsSummary extension
 * function.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentItemDto

private data object ComprehensiveArticleMapper : (ContentItemDto) -> NewsSummary {
    override fun invoke(input: ContentItemDto): NewsSummary = input.toSearchNewsSummary()
}
