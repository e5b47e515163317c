package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
private fun MineEntryRow(
    entry: MineEntry,
    showBadge: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
    badgeTag: String? = null,
) {
    // Entries without display info are not drawn.
    val meta = mineEntryInfo(entry.type) ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(MineLayout.entryRowHeight)
            .clickable(onClick = onClick),
    ) {
        // Takes whatever height the fixed-height column leaves after the optional divider, so
        // every row is the same total height with or without a divider.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = MineLayout.entryRowHorizontalPadding, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(meta.iconRes),
                contentDescription = meta.label,
                modifier = Modifier.size(MineLayout.entryIconSize),
            )
            Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
            // Takes the space between the icon and the arrow, so a long label is cut off with an
            // ellipsis instead of pushing the arrow out of the row.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = meta.label,
                    color = Color.Black,
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Normal).asSingleLine(),
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
                if (showBadge) {
                    // Pushes the dot to the far end, next to the arrow.
                    Spacer(Modifier.weight(1f))
                    MineNoticeDot(
                        modifier = if (badgeTag != null) Modifier.size(8.dp).testTag(badgeTag) else Modifier.size(8.dp),
                    )
                    Spacer(Modifier.width(5.dp))
                }
            }
            // Decorative, so it has no description. Its tint is unspecified to keep the drawable's
            // own colors.
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.entryArrowWidth, MineLayout.entryArrowHeight),
                tint = Color.Unspecified,
            )
        }
        if (showDivider) {
            // Starts at the entry's divider inset and ends at the row's horizontal padding.
            HorizontalDivider(
                modifier = Modifier.padding(
                    start = MineLayout.entryDividerStart,
                    end = MineLayout.entryRowHorizontalPadding,
                ),
                color = BilliardTheme.colors.divider,
            )
        }
    }
}

@Composable
private fun MineNoticeDot(modifier: Modifier = Modifier) {
    // Has no content and no size of its own; callers must size it through the modifier, or nothing
    // shows.
    Surface(
        modifier = modifier,
        color = BilliardTheme.colors.mineNotice,
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
    ) {}
}
