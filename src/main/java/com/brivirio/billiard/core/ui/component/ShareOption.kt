package com.brivirio.billiard.core.ui.component

/**
 * 分享选项
 */
data class ShareOption(
    val type: ShareType,
    val iconResId: Int,
    val label: String
)
