/*
 * Maps a ContentItemDto to a NewsSummary for video search through the toSearchNewsSummary
 * extension function.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.ContentItemDto

private data object VideoSearchMapper : (ContentItemDto) -> NewsSummary {
    override fun invoke(input: ContentItemDto): NewsSummary = input.toSearchNewsSummary()
}
