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

    val PageBackground: Color
        @Composable get() = BilliardTheme.colors.surface

    // ───────── 状态徽章 ─────────

    val BrandGreen: Color
        /**
         * This green comes from the palette, not the theme colors, so it is the same in every
         * theme. TabSelected, StatsHeaderBackground, ChatNoticeText and SupportBarLeft reuse it.
         */
        @Composable get() = BilliardPalette.color12B978

    val StatusYellow: Color
        @Composable get() = BilliardTheme.colors.warning

    val StatusRed: Color
        @Composable get() = BilliardTheme.colors.error

    val StatusFinished: Color
        @Composable get() = BilliardTheme.colors.commentMenuDivider

    // ───────── Tab ─────────

    val TabIndicatorStart: Color
        @Composable get() = BilliardTheme.colors.tabIndicatorStartColor

    val TabIndicatorEnd: Color
        @Composable get() = BilliardTheme.colors.tabIndicatorEndColor

    val TabUnselected: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val TabSelected: Color
        @Composable get() = BrandGreen

    val TabDivider: Color
        @Composable get() = BilliardTheme.colors.divider

    // ───────── 时间轴 ─────────

    val TimelineAccent: Color
        @Composable get() = BilliardPalette.color12B978

    // ───────── 球员 / 选手 ─────────

    val PrimaryColor: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val PlayerNameColor: Color
        @Composable get() = BilliardTheme.colors.onSurface

    val EnglishNameColor: Color
        @Composable get() = BilliardTheme.colors.commentNickName

    val StatValueLeft: Color
        @Composable get() = BilliardPalette.color12B978

    // ───────── 统计表头 / 聊天提示 / 支持条 ─────────

    val StatsHeaderBackground: Color
        @Composable get() = BrandGreen

    /**
     * Unlike ChatNoticeText, this is a fixed color, so the notice background does not change with
     * the theme.
     */
    val ChatNoticeBackground: Color = Color(0xFFE8F8F0)
    val ChatNoticeText: Color
        @Composable get() = BrandGreen

    val SupportBarLeft: Color
        @Composable get() = BrandGreen

    val SectionGapBackground: Color
        @Composable get() = BilliardTheme.colors.background

    // ───────── 共享色 ─────────

    /** 比分头背景与文字色 */
    val HeaderBackground = Color(0xFF09462F)
    /**
     * These plain values are set once when the object initializes. They can be used outside
     * composition and ignore the theme.
     */
    val OnHeaderPrimary = Color.White
    val OnHeaderSecondary = BilliardPalette.gray999
    val OnHeaderTertiary = Color.White.copy(alpha = 0.55f)

    val ScoreStripBackground = Color.Black

    val RefereeBadgeBackground = Color.White.copy(alpha = 0.4f)

    // ───────── Stats Tab ─────────

    val StatsHeaderOnBackground = Color.White

    val StatValueRight = Color(0xFFFF7A2F)

    @Deprecated("Use StatValueRight", ReplaceWith("StatValueRight"))
    val OpponentAccent = StatValueRight

    /**
     * Through the deprecated alias, this is the same color as StatValueRight.
     */
    val SupportBarRight = OpponentAccent

    val ProgressBarTrack = Color(0xFFE8ECEA)

    val StatsRowWhite = Color.White
    val StatsRowZebra = Color(0xFFF7F7F7)
}
