/*
 * Holds one banner's title, subtitle, image URL and jump fields.
 */
package com.brivirio.billiard.feature.news.ui.vm

data class BannerUiItem(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val imageUrl: String,
    val jumpType: Int,
    val jumpUrl: String?,
    val needLogin: Int = 0
)
