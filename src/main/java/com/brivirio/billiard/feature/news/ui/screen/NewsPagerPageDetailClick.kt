/*
 * Click handler for a news item. It records a content-click analytics event tagged with the item's
 * id, its video or article type, the sub-category and a fixed "home" source page, and then opens
 * the detail screen by the item's id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPageDetailClick(
    private val news: NewsUiItem,
    private val contentSubCategory: String,
    private val onOpenNewsDetail: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        UmengTrack.contentClick(
            contentId = news.id,
            contentType = umengContentType(news),
            categoryId = contentSubCategory,
            sourcePage = "home",
        )
        onOpenNewsDetail(news.id)
    }
}

/** Only contentType 1 is reported as "video"; every other value counts as "article". */
internal fun umengContentType(news: NewsUiItem): String = if (news.contentType == 1) "video" else "article"
