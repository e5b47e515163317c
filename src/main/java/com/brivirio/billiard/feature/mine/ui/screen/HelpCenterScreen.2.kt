package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

// Question section header with an optional, bottom-end aligned "view all" action.
@Composable
private fun HelpQuestionSectionHeader(
    showViewAll: Boolean,
    viewAllEnabled: Boolean,
    onViewAllClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.sectionTitleHeight)
            .background(BilliardTheme.colors.surface),
        contentAlignment = Alignment.TopStart,
    ) {
        // The title is pinned to the bottom of the taller header, leaving the extra height as
        // space above it.
        Text(
            text = stringResource(R.string.mine_help_faq_title),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .height(HelpCenterLayout.sectionTitleTextHeight)
                .padding(start = HelpCenterLayout.contentHorizontalPadding),
            color = BilliardTheme.colors.onSurface,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = BilliardTheme.typography.subtitle1.asSingleLine(),
        )
        // When hidden, only the title is drawn and the header height stays the same.
        if (showViewAll) {
            // Padding comes before clickable, so the end inset is not tappable. The tap area is
            // the full header height, taller than the text band. When viewAllEnabled is false the
            // label still shows but ignores taps.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = HelpCenterLayout.contentHorizontalPadding)
                    .height(HelpCenterLayout.sectionTitleHeight)
                    .clickable(enabled = viewAllEnabled, onClick = onViewAllClick),
                contentAlignment = Alignment.BottomEnd,
            ) {
                // This row is as tall as the title text box, so the label centres in the same
                // bottom band as the title.
                Row(
                    modifier = Modifier.height(HelpCenterLayout.sectionTitleTextHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.mine_help_view_all),
                        color = BilliardPalette.gray999,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        style = BilliardTheme.typography.body1.asSingleLine(),
                    )
                }
            }
        }
    }
}

@Composable
private fun HelpCenterTopBar(
    onBack: () -> Unit
) {
    BilliardTopBar(
        title = stringResource(R.string.mine_help_title),
        onBack = onBack,
        modifier = Modifier.fillMaxWidth(),
        false,
        container = HelpCenterLayout.headerColor,
        content = BilliardTheme.colors.onPrimary
    )
}
