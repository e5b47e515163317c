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
    val GreenAccent   = Color(0xFF1F8C44)
    /**
     * Values are ARGB, so the top byte is alpha and 0xFF means fully opaque.
     */
    val DarkGreen     = Color(0xFF061A1A)
    val GrayMuted     = Color(0xFF98A6A3)

    // === 兼容别名与基础色 ===
    val DarkEmerald   = GreenAccent
    val ErrorRed      = Color(0xFFD64B3D)
    val WarningGold   = Color(0xFFE5C100)
    val White         = Color(0xFFFFFFFF)
    val Black         = Color(0xFF000000)
    val Black333333   = Color(0xFF333333)

    // === 语义别名 ===
    val Background    = Color(0xFFF6F6F6)
    /**
     * Aliases share their source value, so recoloring DarkGreen or GrayMuted also changes text
     * colors. An alias must stay below its source: object properties initialize in order, and an
     * earlier read would get the field default.
     */
    val TextPrimary   = DarkGreen
    val TextSecondary = GrayMuted
    val Divider       = Color(0xFFF1F1F1)

    val CommentMenuBackground = Color(0xFFF0F4F2)
    val CommentMenuSelectedBackground = Color(0xFFD4DDD9)
    val CommentMenuDivider = Color(0xFFE2E8E6)

    /**
     * DividerColor follows Divider. ColorF1F1F1 has the same value but its own literal, so it will
     * not follow a Divider change.
     */
    val DividerColor = Divider
    val Teal = Color(0xFF00BFA5)
    val TealLight = Color(0xFFF0FAF8)
    val TealBackground = Color(0xFFE0F2F1)
    val RankGold = Color(0xFFC9A227)

    /**
     * WeChatGreen repeats GreenAccent's value as its own literal, so it does not follow
     * GreenAccent. primaryColorGreen and DarkEmerald do follow it.
     */
    val WeChatGreen                    = Color(0xFF1F8C44)
    val primaryColorGreen              = GreenAccent
    val AuxiliaryColorGreen            = Color(0xFF3BA86B)
    val AuxiliaryColorGreen2           = Color(0xFF00AA73)
    val SettingsSwitchActive           = Color(0xFF34C759)
    val SettingsSwitchInactive         = Color(0xFF787880)
    val middleTextColor                = Color(0xFF2A302F)
    val commentNickName                = Color(0xFF808080)

    // === 状态语义色 ===
    val SuccessGreen   = Color(0x4FF1F8C4)
    val InfoBlue       = Color(0xFF2196F3)
    val MineHistoryYellow        = Color(0xFFF2DF80)
    val MineFollowingRed         = Color(0xFFE68A82)
    val MineBookingGreen         = Color(0xFF8FCD9D)
    val MineCommentBlue          = Color(0xFF6BB5D9)
    val MineNoticeRed            = Color(0xFFFF3B30)
    val MineQuickActionGreen     = Color(0xFFE0F2E9)
    val MineInviteBannerGreen    = Color(0xFFE8F5E9)
    /**
     * Same value as Background, but defined on its own.
     */
    val MinePageBackground       = Color(0xFFF6F6F6)

    // === 灰色阶梯 ===
    val Gray100    = Color(0xFFF5F5F5)
    val Gray200    = Color(0xFFEEEEEE)
    val Gray300    = Color(0xFFE0E0E0)
    val Gray400    = Color(0xFFBDBDBD)
    val Gray500    = Color(0xFF9E9E9E)
    val Gray600    = Color(0xFF757575)
    val Gray700    = Color(0xFF616161)
    val Gray800    = Color(0xFF424242)
    val GrayCCC    = Color(0xFFCCCCCC)
    val Gray999    = Color(0xFF999999)
    val Gray666    = Color(0xFF666666)
    val GrayF9F9F9 = Color(0xFFF9F9F9)

    val tabIndicatorStartColor         = Color(0xFF208C45)
    val tabIndicatorEndColor           = Color(0xFF00D67A)
    val innerBorderColor               = Color(0xFFD4DDDA)

    /**
     * These names spell their RGB value, so a changed value needs a new name.
     */
    val Color12B978                    = Color(0xFF12B978)
    val ColorE9F9F2                    = Color(0xFFE9F9F2)
    val ColorF1F1F1                    = Color(0xFFF1F1F1)
    val ColorF42A42                    = Color(0xFFF42A42)
    val ColorFF4D4F                    = Color(0xFFFF4D4F)
    val ColorF3F3F3                    = Color(0xFFF3F3F3)
    val ColorFF7A2F                    = Color(0xFFFF7A2F)
    val Color14171C                    = Color(0xFF14171C)
    val Color09462F                    = Color(0xFF09462F)
    val Color00AE74                    = Color(0xFF00AE74)
    val Color102023                    = Color(0xFF102023)
    val Color292D32                    = Color(0xFF292D32)
    val ColorFFE9E9                    = Color(0xFFFFE9E9)
    val ColorFFF0E7                    = Color(0xFFFFF0E7)
}
