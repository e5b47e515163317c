/*
 * Draws a comment-list header with the comment count on the left and a sort toggle on the right
 * that opens a popup listing every CommentSortType. CommentSortHeader owns the `expanded` flag.
 * Tapping the toggle sets the flag, which composes CommentSortMenu and flips the arrow. Picking an
 * entry reports it through onSortClick and then closes the menu, while a dismiss only closes it.
 * The header never changes currentSort itself, so the label and checkmark move only when the
 * caller passes a new value back in. CommentSortMenuLayout holds the popup offset and the row
 * colours.
 */
package com.brivirio.billiard.feature.news.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.brivirio.billiard.core.ui.component.transparentShadow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.CommentSortType

@Composable
fun CommentSortHeader(
    count: Int,
    currentSort: CommentSortType,
    onSortClick: (CommentSortType) -> Unit,
) {
    // Remembered per composition, so the menu starts closed whenever the header re-enters
    // composition. This one flag drives both whether the menu is shown and how the arrow is
    // rotated.
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier =
            Modifier.fillMaxWidth().padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingMedium,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is passed as a format argument to the string resource, so the resource decides
        // how the number is worded.
        Text(
            text = stringResource(R.string.news_all_comments, count),
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.subtitle700,
        )
        // The popup is positioned against its parent layout, so this Box makes the toggle the
        // menu's anchor rather than the whole header row.
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // The toggle gets its own interaction source and a null indication, so tapping it
            // shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Row(
                modifier =
                    Modifier.clickable(interactionSource = interactionSource, indication = null) {
                        // The toggle only opens the menu. Closing goes through the menu's dismiss
                        // or selection callbacks.
                        expanded = true
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This `when` covers the three sort types by name, so adding a CommentSortType
                // value needs a branch here and another in the menu.
                Text(
                    text =
                        when (currentSort) {
                            CommentSortType.LATEST -> stringResource(R.string.news_sort_latest)
                            CommentSortType.EARLIEST -> stringResource(R.string.news_sort_earliest)
                            CommentSortType.HOTTEST -> stringResource(R.string.news_sort_hottest)
                        },
                    color = BilliardTheme.colors.secondaryText,
                    style = BilliardTheme.typography.caption,
                )
                Spacer(modifier = Modifier.width(4.dp))
                // The arrow turns 180 degrees while the menu is open, so it points up in that
                // state and down otherwise.
                Icon(
                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .size(12.dp)
                            .rotate(if (expanded) 180f else 0f),
                    tint = Color(0xFF6E737A),
                )
            }

            // The menu is composed only while expanded, so clearing the flag removes the popup
            // entirely.
            if (expanded) {
                // A selection is forwarded to the caller first and the menu closes afterwards, so
                // it closes whether or not the caller acts on the choice.
                CommentSortMenu(
                    currentSort = currentSort,
                    onDismissRequest = { expanded = false },
                    onSortClick = {
                        onSortClick(it)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun CommentSortMenu(
    currentSort: CommentSortType,
    onDismissRequest: () -> Unit,
    onSortClick: (CommentSortType) -> Unit,
) {
    // Density is needed because IntOffset is in pixels while the layout constants are in dp.
    val density = LocalDensity.current
    // Shifts the popup below the sort toggle.
    val offset =
        with(density) {
            // For example, with iconMedium at 24dp and a density of 2, x = -10dp becomes -20px and
            // y = 24dp + 12dp becomes 72px.
            IntOffset(
                x = CommentSortMenuLayout.offsetX.roundToPx(),
                y = (BilliardTheme.dimens.iconMedium + CommentSortMenuLayout.offsetY).roundToPx(),
            )
        }
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // TopEnd aligns the popup with the top-end of the anchor Box before the offset is applied. A
    // focusable popup receives back presses and outside taps, and those arrive as
    // onDismissRequest.
    Popup(
        alignment = Alignment.TopEnd,
        offset = offset,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            modifier = Modifier.dropShadow(shape, transparentShadow()),
            color = Color.White,
        ) {
            // IntrinsicSize.Max makes the column as wide as its widest item, so every row shares
            // one width.
            Column(
                modifier =
                    Modifier
                        .width(IntrinsicSize.Max)
                        .background(color = Color.White, shape = shape)
                        .padding(vertical = BilliardTheme.dimens.spacingExtraSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The menu lists the entries in enum declaration order, and the current sort is
                // marked rather than left out.
                CommentSortType.entries.forEach { type ->
                    val selected = currentSort == type
                    // `selected` controls three things: the text colour, the font weight and
                    // whether the check icon appears.
                    DropdownMenuItem(
                        text = {
                            Text(
                                text =
                                    when (type) {
                                        CommentSortType.LATEST ->
                                            stringResource(R.string.news_sort_latest)

                                        CommentSortType.EARLIEST ->
                                            stringResource(
                                                R.string.news_sort_earliest,
                                            )

                                        CommentSortType.HOTTEST ->
                                            stringResource(R.string.news_sort_hottest)
                                    },
                                color =
                                    if (selected) {
                                        // The selected row's text uses the same colour as its
                                        // check icon.
                                        CommentSortMenuLayout.selectedColor
                                    } else {
                                        CommentSortMenuLayout.unselectedColor
                                    },
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style =
                                    BilliardTheme.typography.body1
                                        .copy(fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                                        .asSingleLine(),
                            )
                        },
                        onClick = { onSortClick(type) },
                        modifier =
                            Modifier
                                .padding(horizontal = BilliardTheme.dimens.spacingExtraSmall)
                                .background(Color.White, shape)
                                .clip(shape),
                        trailingIcon = if (selected) {
                            {
                                // The check icon appears only on the row matching currentSort.
                                Icon(
                                    painter = painterResource(R.drawable.ic_check),
                                    contentDescription = null,
                                    tint = CommentSortMenuLayout.selectedColor,
                                    modifier = Modifier.size(12.dp),
                                )
                            }
                        } else {
                            // Unselected rows pass no trailing icon.
                            null
                        },
                    )
                }
            }
        }
    }
}

/** Sort menu popup: offset below the toggle (negative x shifts it left of its anchor) and row colours. */
private object CommentSortMenuLayout {
    /**
     * At a density of 2, this becomes -20px in the popup offset.
     */
    val offsetX = (-10).dp
    val offsetY = 12.dp
    /**
     * This colour is shared by the selected row's text and its checkmark.
     */
    val selectedColor = BilliardPalette.color12B978
    val unselectedColor = BilliardPalette.textPrimary
}
