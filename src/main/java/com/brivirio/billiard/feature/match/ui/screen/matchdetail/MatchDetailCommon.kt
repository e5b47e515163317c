/*
 * Shared Compose pieces for the match detail screen: a header row that shows two player names on
 * either side of a fixed central slot over a drawable background, and a thin horizontal divider.
 * The header keeps the slot centered by giving each name column equal weight. It adds a caption
 * line on a side only when that side's English name is not blank. A private color-matrix filter
 * turns any image into solid white whose opacity follows the source brightness.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

/**
 * Sets every output RGB channel to the 255 offset, so all pixels become white, and sets alpha from
 * the input's luminance weights. A white pixel gives 0.2126·255 + 0.7152·255 + 0.0722·255 = 255,
 * which is opaque. Black gives 0, which is transparent. Mid-grey 128 gives about 128, which is
 * half opaque.
 */
private fun whiteOnBlackToWhiteTransparentFilter(): ColorFilter =
    ColorFilter.colorMatrix(
        ColorMatrix(
            floatArrayOf(
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                0.2126f, 0.7152f, 0.0722f, 0f, 0f
            )
        )
    )

@Composable
fun PlayerStatsHeaderRow(
    leftName: String,
    leftEnglishName: String = "",
    rightName: String,
    rightEnglishName: String = ""
) {
    val vsHeaderFilter = remember { whiteOnBlackToWhiteTransparentFilter() }
    // The paint modifier comes before the padding, so the background drawable fills the full row
    // width while only the text content is inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchDetailVsHeaderLayout.height)
            .paint(painter = painterResource(id = R.drawable.ic_match_detail_bg))
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both name columns take weight 1f around the fixed-size slot, so the slot stays centered
        // whatever the name lengths. The left column aligns End so its names sit against the slot.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = leftName,
                color = MatchDetailTokens.statsHeaderOnBackground,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium).asSingleLine()
            )
            // A whitespace-only English name counts as blank, so the column then holds one line,
            // and the row's vertical centering places that line mid-height.
            if (leftEnglishName.isNotBlank()) {
                Text(
                    text = leftEnglishName,
                    color = MatchDetailTokens.statsHeaderOnBackground,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = BilliardTheme.typography.caption.asSingleLine()
                )
            }
        }
        // Empty placeholder that reserves the VS area between the two name columns
        Text(
            text = "",
            modifier = Modifier
                .padding(horizontal = BilliardTheme.dimens.spacingMedium)
                .size(MatchDetailVsHeaderLayout.vsWidth, MatchDetailVsHeaderLayout.vsHeight)
        )
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            // fillMaxWidth makes the text span the whole column, so Start alignment and ellipsis
            // apply across the column's full width.
            Text(
                text = rightName,
                color = MatchDetailTokens.statsHeaderOnBackground,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.fillMaxWidth(),
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium).asSingleLine()
            )
            if (rightEnglishName.isNotBlank()) {
                Text(
                    text = rightEnglishName,
                    color = MatchDetailTokens.statsHeaderOnBackground,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    style = BilliardTheme.typography.caption.asSingleLine()
                )
            }
        }
    }
}

/**
 * Draws a 1dp rule in the theme divider color.
 */
@Composable
fun MatchTableDivider() {
    // The padding comes before the background, so the color covers only the inset width and not
    // the edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingSmall)
            .height(1.dp)
            .background(BilliardTheme.colors.divider)
    )
}
