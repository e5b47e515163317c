package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

/**
 * 直播比分条（头像 + `n:n` 徽章 + 国旗 + 点赞条）尺寸常量。
 *
 * 头像 `32dp`；中央 `n:n` 徽章宽度 `88dp`；点赞栏固定高度 `36dp`，图标 `20dp`，
 * 国旗块宽 `16dp` 高 `12dp`。
 */
internal object MatchLiveScoreStripLayout {
    /** 头像尺寸。 */
    val avatarSize = 32.dp

    /** 底部点赞栏固定高度。 */
    val supportBarHeight = 36.dp

    /** 中央 `n:n` 徽章宽度。 */
    val scoreCenterWidth = 88.dp

    /** 点赞栏点赞图标尺寸。 */
    val likeIconSize = 20.dp

    /** 国旗块宽度。 */
    val flagWidth = 16.dp

    /** 国旗块高度。 */
    val flagHeight = 12.dp
}
