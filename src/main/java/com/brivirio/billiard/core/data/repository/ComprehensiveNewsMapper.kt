/*
 * Function object that maps a ContentItemDto to a NewsSummary through the toSearchNewsSummary
 * extension.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentItemDto

private data object ComprehensiveNewsMapper : (ContentItemDto) -> NewsSummary {
    override fun invoke(input: ContentItemDto): NewsSummary = input.toSearchNewsSummary()
}
