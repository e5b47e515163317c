package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 设计令牌
 *
 * 原始颜色值。
 * 业务代码应通过 BilliardTheme.colors 获取语义颜色，而非直接引用此对象。
 */
object BilliardPalette {
    // === 主色调 ===
    val greenAccent   = Color(0xFF1F8C44)
    /**
     * Values are ARGB, so the top byte is alpha and 0xFF means fully opaque.
     */
    val darkGreen     = Color(0xFF061A1A)
    val grayMuted     = Color(0xFF98A6A3)

    // === 兼容别名与基础色 ===
    val darkEmerald   = greenAccent
    val errorRed      = Color(0xFFD64B3D)
    val warningGold   = Color(0xFFE5C100)
    val white         = Color(0xFFFFFFFF)
    val black         = Color(0xFF000000)
    val black333333   = Color(0xFF333333)

    // === 语义别名 ===
    val background    = Color(0xFFF6F6F6)
    /**
     * Aliases share their source value, so recoloring darkGreen or grayMuted also changes text
     * colors. An alias must stay below its source: object properties initialize in order, and an
     * earlier read would get the field default.
     */
    val textPrimary   = darkGreen
    val textSecondary = grayMuted
    val divider       = Color(0xFFF1F1F1)

    val commentMenuBackground = Color(0xFFF0F4F2)
    val commentMenuSelectedBackground = Color(0xFFD4DDD9)
    val commentMenuDivider = Color(0xFFE2E8E6)

    /**
     * dividerColor follows divider. colorF1F1F1 has the same value but its own literal, so it will
     * not follow a divider change.
     */
    val dividerColor = divider
    val teal = Color(0xFF00BFA5)
    val tealLight = Color(0xFFF0FAF8)
    val tealBackground = Color(0xFFE0F2F1)
    val rankGold = Color(0xFFC9A227)

    /**
     * weChatGreen repeats greenAccent's value as its own literal, so it does not follow
     * greenAccent. primaryColorGreen and darkEmerald do follow it.
     */
    val weChatGreen                    = Color(0xFF1F8C44)
    val primaryColorGreen              = greenAccent
    val auxiliaryColorGreen            = Color(0xFF3BA86B)
    val auxiliaryColorGreen2           = Color(0xFF00AA73)
    val settingsSwitchActive           = Color(0xFF34C759)
    val settingsSwitchInactive         = Color(0xFF787880)
    val middleTextColor                = Color(0xFF2A302F)
    val commentNickName                = Color(0xFF808080)

    // === 状态语义色 ===
    val successGreen   = Color(0xFF1F8C44)
    val infoBlue       = Color(0xFF2196F3)
    val mineHistoryYellow        = Color(0xFFF2DF80)
    val mineFollowingRed         = Color(0xFFE68A82)
    val mineBookingGreen         = Color(0xFF8FCD9D)
    val mineCommentBlue          = Color(0xFF6BB5D9)
    val mineNoticeRed            = Color(0xFFFF3B30)
    val mineQuickActionGreen     = Color(0xFFE0F2E9)
    val mineInviteBannerGreen    = Color(0xFFE8F5E9)
    /**
     * Same value as background, but defined on its own.
     */
    val minePageBackground       = Color(0xFFF6F6F6)

    // === 灰色阶梯 ===
    val gray100    = Color(0xFFF5F5F5)
    val gray200    = Color(0xFFEEEEEE)
    val gray300    = Color(0xFFE0E0E0)
    val gray400    = Color(0xFFBDBDBD)
    val gray500    = Color(0xFF9E9E9E)
    val gray600    = Color(0xFF757575)
    val gray700    = Color(0xFF616161)
    val gray800    = Color(0xFF424242)
    val grayCCC    = Color(0xFFCCCCCC)
    val gray999    = Color(0xFF999999)
    val gray666    = Color(0xFF666666)
    val grayF9F9F9 = Color(0xFFF9F9F9)

    val tabIndicatorStartColor         = Color(0xFF208C45)
    val tabIndicatorEndColor           = Color(0xFF00D67A)
    val innerBorderColor               = Color(0xFFD4DDDA)

    /**
     * These names spell their RGB value, so a changed value needs a new name.
     */
    val color12B978                    = Color(0xFF12B978)
    val colorE9F9F2                    = Color(0xFFE9F9F2)
    val colorF1F1F1                    = Color(0xFFF1F1F1)
    val colorF42A42                    = Color(0xFFF42A42)
    val colorFF4D4F                    = Color(0xFFFF4D4F)
    val colorF3F3F3                    = Color(0xFFF3F3F3)
    val colorFF7A2F                    = Color(0xFFFF7A2F)
    val color14171C                    = Color(0xFF14171C)
    val color09462F                    = Color(0xFF09462F)
    val color00AE74                    = Color(0xFF00AE74)
    val color102023                    = Color(0xFF102023)
    val color292D32                    = Color(0xFF292D32)
    val colorFFE9E9                    = Color(0xFFFFE9E9)
    val colorFFF0E7                    = Color(0xFFFFF0E7)
}
