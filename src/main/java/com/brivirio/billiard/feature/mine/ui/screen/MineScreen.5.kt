package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

@Composable
private fun QuickActions(
    modifier: Modifier = Modifier,
    showCommentsBadge: Boolean,
    onActionClick: (MineEntryType) -> Unit,
) {
    // SpaceBetween puts the first and last fixed-width items at the row edges and spreads the
    // spare width evenly between the four.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        QuickActionItem(
            iconRes = R.drawable.ic_mine_history,
            label = stringResource(R.string.mine_entry_history),
            onClick = { onActionClick(MineEntryType.History) },
        )
        QuickActionItem(
            iconRes = R.drawable.ic_mine_following,
            label = stringResource(R.string.mine_entry_following),
            onClick = { onActionClick(MineEntryType.Following) },
        )
        QuickActionItem(
            iconRes = R.drawable.ic_mine_booking,
            label = stringResource(R.string.mine_entry_reminders),
            onClick = { onActionClick(MineEntryType.Booking) },
        )
        // Only this entry takes a badge. The other items use the default of false.
        QuickActionItem(
            iconRes = R.drawable.ic_mine_comment,
            label = stringResource(R.string.mine_entry_comments),
            onClick = { onActionClick(MineEntryType.Comments) },
            showBadge = showCommentsBadge,
        )
    }
}

@Composable
private fun QuickActionItem(
    iconRes: Int,
    label: String,
    onClick: () -> Unit,
    showBadge: Boolean = false,
) {
    Column(
        modifier = Modifier
            .width(MineLayout.quickActionSize)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(MineLayout.quickActionIconSize),
            contentAlignment = Alignment.TopEnd,
        ) {
            // Color.Unspecified leaves the drawable's own colors in place instead of tinting it
            // with the content color.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .size(MineLayout.quickActionIconSize)
                    .align(Alignment.Center),
                tint = Color.Unspecified,
            )
            // The dot sits in the icon box's top-end corner, and the positive offset nudges it
            // 1.dp right and 1.dp down.
            if (showBadge) {
                MineNoticeDot(
                    modifier = Modifier
                        .size(5.dp)
                        .offset(x = 1.dp, y = 1.dp),
                )
            }
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        // The column has a fixed width, so long labels are cut to one line with an ellipsis
        // instead of wrapping.
        Text(
            text = label,
            color = Color(0xFF0C0C0D),
            style = asSingleLine(BilliardTheme.typography.caption),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
private fun SettingsRow(
    modifier: Modifier = Modifier,
    iconRes: Int,
    text: String,
    trailing: String? = null,
    showBadge: Boolean = false,
    onClick: () -> Unit,
) {
    // Horizontal padding is applied before clickable, so the touch and ripple area leaves out the
    // side inset but takes in the 15.dp vertical padding. Swapping the order changes the tap
    // target.
    Row(
        modifier = modifier
            .padding(
                horizontal = BilliardTheme.dimens.spacingBase,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(MineLayout.rowIconSize),
            tint = Color.Unspecified,
        )

        // The weight makes the title take all leftover width, which pushes the trailing text and
        // arrow to the end.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = BIMColor.GRAPHITE,
            style = BilliardTheme.typography.bold,
        )

        if (trailing != null) {
            Text(
                text = trailing,
                color = BIMColor.ASH,
                style = BilliardTheme.typography.body,
            )
        }
        // This box is the same size as the leading icon, so the arrow and the badge drawn at its
        // top-end corner line up across rows.
        Box(
            modifier = Modifier.size(MineLayout.rowIconSize),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_mine_arrow),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.arrowIconSize),
                tint = Color.Unspecified,
            )
            if (showBadge) {
                MineNoticeDot(
                    modifier = Modifier
                        .size(6.dp)
                        .align(Alignment.TopEnd),
                )
            }
        }
    }
}
