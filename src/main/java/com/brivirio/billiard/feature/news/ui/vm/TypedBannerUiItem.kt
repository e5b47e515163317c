package com.brivirio.billiard.feature.news.ui.vm

/** BANNER 条目：携带后台 `adType`。 */
internal data class TypedBannerUiItem(
    val adType: String,
    val item: BannerUiItem,
)
