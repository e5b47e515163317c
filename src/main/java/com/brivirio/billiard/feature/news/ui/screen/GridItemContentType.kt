/*
 * Maps a grid position to a content type by reading the item from allItems and passing it to
 * contentType; a position outside the list throws.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class GridItemContentType<ContentType>(
    private val contentType: (NewsUiItem) -> ContentType,
    private val allItems: List<NewsUiItem>,
) : Lambda<ContentType>(1), Function1<Int, ContentType> {
    override fun invoke(index: Int): ContentType {
        return contentType(allItems[index])
    }
}
