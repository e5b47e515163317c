package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
fun BilliardMatchStatusBubble(
    status: MatchStatus,
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // A blank label draws nothing at all, so no empty pill or badge appears.
    if (text.isBlank()) return
    // Remembered so the same interaction source survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // The click modifier is only applied to the live badge and the replay pill.
    val interactiveModifier = if (onClick == null) {
        modifier
    } else {
        // With indication set to null, a press shows no ripple or highlight; Role.Button still
        // marks the element as a button for accessibility services.
        modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Button,
            onClick = onClick
        )
    }
    when (status) {
        MatchStatus.Upcoming -> MatchStatusPill(
            text = text,
            background = MatchItemPalette.finishedPillFill,
            border = null,
            expanded = true,
            textColor = MatchItemPalette.titleGray
        )
        MatchStatus.Live -> BilliardLiveBadge2(
            text = text,
            modifier = interactiveModifier
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(MatchItemPalette.liveBadge, RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .padding(horizontal = 6.dp)
                .height(MatchItemLayout.statusHeight)
        )
        MatchStatus.Replay -> MatchStatusPill2(
            text,
            Color.White,
            MatchItemPalette.scoreGreen,
            true,
            interactiveModifier
        )
        MatchStatus.InProgress -> MatchStatusPill(
            text = text,
            background = MatchItemPalette.scoreGreen,
            border = null,
            expanded = true,
            textColor = Color.White
        )
        MatchStatus.Finished -> MatchStatusPill(
            text = text,
            background = BilliardPalette.gray999,
            border = Color.Transparent,
            expanded = true,
            textColor = Color.White
        )
    }
}

@Composable
private fun MatchStatusPill(
    text: String,
    background: Color,
    border: Color?,
    expanded: Boolean,
    textColor: Color? = null
) {
    // The same shape is used for clip and border, so the stroke follows the rounded edge.
    val pillShape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
    Box(
        modifier = Modifier
            .height(MatchItemLayout.statusHeight)
            .clip(pillShape)
            .background(background)
            .then(if (border == null) Modifier else Modifier.border(MatchItemLayout.statusBorderWidth, border, pillShape)),
        contentAlignment = Alignment.Center
    ) {
        // No wrapping, one line and Clip overflow keep the pill at its fixed height; long text is
        // cut off at the edge.
        Text(
            modifier = Modifier.padding(horizontal = 6.dp),
            text = text,
            color = textColor ?: if (expanded) MatchItemPalette.expandedStatusText else BilliardPalette.color12B978,
            style = if (expanded) {
                asSingleLine(BilliardTheme.typography.labelExtraSmall)
            } else {
                asSingleLine(BilliardTheme.typography.caption)
            },
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1
        )
    }
}
