/*
 * Holds the set of Compose colors that the billiard app's UI reads, as one immutable value. Seven
 * core roles, among them primary, background and error, must be given by whoever builds an
 * instance, while every other role falls back to a fixed BilliardPalette constant unless
 * overridden. Because it is a data class, a variant theme can be made with copy, changing only the
 * named roles, and two instances compare equal when every color matches.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Defaults apply per argument, so passing only primary, onPrimary, background, surface, onSurface,
 * divider and error yields a full set with cardBackground as Color.White. commentQuoteBackground,
 * tournamentListBackground and tournamentStatusColor all default to
 * BilliardPalette.commentMenuBackground, the same as commentMenuBackground, so changing that
 * palette entry moves all four roles unless each is passed explicitly.
 */
data class BilliardColors(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val surface: Color,
    val onSurface: Color,
    val divider: Color,
    val error: Color,
    val success: Color = BilliardPalette.successGreen,
    val warning: Color = BilliardPalette.warningGold,
    val info: Color = BilliardPalette.infoBlue,
    val cardBackground: Color = Color.White,
    val rankGold: Color = BilliardPalette.rankGold,
    val weChat: Color = BilliardPalette.weChatGreen,
    val brandDark: Color = BilliardPalette.darkGreen,
    val dividerColor: Color = BilliardPalette.dividerColor,
    val mainGreenText: Color = BilliardPalette.primaryColorGreen,
    val auxiliaryColorGreen: Color = BilliardPalette.auxiliaryColorGreen,
    val auxiliaryColorGreen2: Color = BilliardPalette.auxiliaryColorGreen2,
    val settingsSwitchActive: Color = BilliardPalette.settingsSwitchActive,
    val settingsSwitchInactive: Color = BilliardPalette.settingsSwitchInactive,
    val primaryText: Color = BilliardPalette.textPrimary,
    val secondaryText: Color = BilliardPalette.textSecondary,
    val middleText: Color = BilliardPalette.middleTextColor,
    val commentNickName: Color = BilliardPalette.commentNickName,
    val commentMenuBackground: Color = BilliardPalette.commentMenuBackground,
    val commentMenuSelectedBackground: Color = BilliardPalette.commentMenuSelectedBackground,
    val commentMenuDivider: Color = BilliardPalette.commentMenuDivider,
    val commentQuoteBackground: Color = BilliardPalette.commentMenuBackground,
    val tournamentListBackground: Color = BilliardPalette.commentMenuBackground,
    val tournamentStatusColor: Color = BilliardPalette.commentMenuBackground,
    val tabIndicatorStartColor: Color = BilliardPalette.tabIndicatorStartColor,
    val tabIndicatorEndColor: Color = BilliardPalette.tabIndicatorEndColor,
    val mineHistoryBackground: Color = BilliardPalette.mineHistoryYellow,
    val mineFollowingBackground: Color = BilliardPalette.mineFollowingRed,
    val mineBookingBackground: Color = BilliardPalette.mineBookingGreen,
    val mineCommentBackground: Color = BilliardPalette.mineCommentBlue,
    val mineNotice: Color = BilliardPalette.mineNoticeRed,
    val mineQuickActionBackground: Color = BilliardPalette.mineQuickActionGreen,
    val mineInviteBannerBackground: Color = BilliardPalette.mineInviteBannerGreen,
    val minePageBackground: Color = BilliardPalette.minePageBackground,
    val innerBorderColor: Color = BilliardPalette.innerBorderColor,
    val monthTextColor: Color = BilliardPalette.black,
    val colorCCC: Color = BilliardPalette.grayCCC
)
