package com.brivirio.billiard.feature.data.ui.vm

/** UI 可直接渲染的荣誉文案。 */
data class PlayerHonorUiItem(
    val key: String,
    val secondary: String,
    val primary: String,
    val result: String,
    /** 奖牌名次 1/2/3，其他荣誉为 null。 */
    val medalRank: Int?,
)
