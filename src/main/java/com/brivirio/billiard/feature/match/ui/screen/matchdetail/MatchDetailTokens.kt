package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 比赛详情页设计令牌。
 */
@Suppress("PrivatePropertyName")
internal object MatchDetailTokens {

    // ───────── 页面级 ─────────

    val pageBackground: Color
        @Composable get() = BilliardTheme.colors.surface

    // ───────── 状态徽章 ─────────

    val brandGreen: Color
        /**
         * This green comes from the palette, not the theme colors, so it is the same in every
         * theme. tabSelected, statsHeaderBackground, chatNoticeText and supportBarLeft reuse it.
         */
        @Composable get() = BilliardPalette.color12B978

    val statusYellow: Color
        @Composable get() = BilliardTheme.colors.warning

    val statusRed: Color
        @Composable get() = BilliardTheme.colors.error

    val statusFinished: Color
        @Composable get() = BilliardTheme.colors.commentMenuDivider

    // ───────── Tab ─────────

    val tabIndicatorStart: Color
        @Composable get() = BilliardTheme.colors.tabIndicatorStartColor

    val tabIndicatorEnd: Color
        @Composable get() = BilliardTheme.colors.tabIndicatorEndColor

    val tabUnselected: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val tabSelected: Color
        @Composable get() = brandGreen

    val tabDivider: Color
        @Composable get() = BilliardTheme.colors.divider

    // ───────── 时间轴 ─────────

    val timelineAccent: Color
        @Composable get() = BilliardPalette.color12B978

    // ───────── 球员 / 选手 ─────────

    val primaryColor: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val playerNameColor: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val englishNameColor: Color
        @Composable get() = BilliardTheme.colors.commentNickName

    val statValueLeft: Color
        @Composable get() = BilliardPalette.color12B978

    // ───────── 统计表头 / 聊天提示 / 支持条 ─────────

    val statsHeaderBackground: Color
        @Composable get() = brandGreen

    /**
     * Unlike chatNoticeText, this is a fixed color, so the notice background does not change with
     * the theme.
     */
    val chatNoticeBackground: Color = Color(0xFFE8F8F0)
    val chatNoticeText: Color
        @Composable get() = brandGreen

    val supportBarLeft: Color
        @Composable get() = brandGreen

    val sectionGapBackground: Color
        @Composable get() = BilliardTheme.colors.background

    // ───────── 共享色 ─────────

    /** 比分头背景与文字色 */
    val headerBackground = Color(0xFF09462F)
    /**
     * These plain values are set once when the object initializes. They can be used outside
     * composition and ignore the theme.
     */
    val onHeaderPrimary = Color.White
    val onHeaderSecondary = BilliardPalette.gray999
    val onHeaderTertiary = Color.White.copy(alpha = 0.55f)

    val scoreStripBackground = Color.Black

    val refereeBadgeBackground = Color.White.copy(alpha = 0.4f)

    // ───────── Stats Tab ─────────

    val statsHeaderOnBackground = Color.White

    val statValueRight = Color(0xFFFF7A2F)

    @Deprecated("Use statValueRight", ReplaceWith("statValueRight"))
    val opponentAccent = statValueRight

    /**
     * Through the deprecated alias, this is the same color as statValueRight.
     */
    val supportBarRight = opponentAccent

    val progressBarTrack = Color(0xFFE8ECEA)

    val statsRowWhite = Color.White
    val statsRowZebra = Color(0xFFF7F7F7)
}
