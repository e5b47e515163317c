/*
 * Holds fixed row content for the lazy list of a player's profile: a themed gap, section titles,
 * thin dividers and an empty-honors message. Each is a top-level lambda with a LazyItemScope
 * receiver and no parameters, so callers pass the same instance to item on every composition.
 * Titles and the empty message read their text from string resources when composed.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R

/**
 * A 4dp full-width band filled with the theme background, so sections look separated by the screen
 * colour rather than by a line.
 */
internal val profileSectionGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(BilliardTheme.colors.background)
    )
}

internal val basicInfoTitle: @Composable LazyItemScope.() -> Unit = {
    InfoSectionTitle(
        title = stringResource(R.string.data_basic_info),
        height = InfoLayout.basicTitleHeight
    )
}

/**
 * Same 1dp divider as honorsDivider, using a fixed palette colour that does not follow the theme.
 */
internal val introductionDivider: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider(
        thickness = 1.dp,
        color = BilliardPalette.colorF1F1F1
    )
}

/**
 * Uses honorTitleHeight rather than basicTitleHeight, so this title matches the honors title
 * height.
 */
internal val introductionTitle: @Composable LazyItemScope.() -> Unit = {
    InfoSectionTitle(
        title = stringResource(R.string.data_player_introduction),
        height = InfoLayout.honorTitleHeight
    )
}

internal val honorsDivider: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider(
        thickness = 1.dp,
        color = BilliardPalette.colorF1F1F1
    )
}

internal val mainHonorsTitle: @Composable LazyItemScope.() -> Unit = {
    InfoSectionTitle(
        title = stringResource(R.string.data_main_honors),
        height = InfoLayout.honorTitleHeight
    )
}

/**
 * Height is honorEmptyHeight plus 20dp; for example, 100dp gives a 120dp message area.
 */
internal val noHonorsContent: @Composable LazyItemScope.() -> Unit = {
    BilliardEmptyContent(
        message = stringResource(R.string.data_player_no_honors),
        modifier = Modifier.height(InfoLayout.honorEmptyHeight + 20.dp)
    )
}
