package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

// Meta row of an expanded match item: time, centered meta text and an optional trailing slot.
@Composable
private fun ExpandedMatchMetaRow(
    model: BilliardMatchListItemUiModel,
    titleTrailing: (@Composable () -> Unit)? = null,
    timeLabelAlpha: Float = 1f,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // "--:--" marks a match without a known time
        if (model.time != "--:--") {
            // When the time is hidden, the meta text starts at the row start plus its 33dp
            // padding.
            Text(
                text = model.time,
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = MatchItemPalette.titleGray.copy(alpha = timeLabelAlpha),
                maxLines = 1,
                modifier = Modifier.padding(start = MatchItemLayout.timeStart),
            )
        }
        // weight(1f) gives this text only the width left after the time label and the trailing
        // slot or spacer, so those keep their size. Long text wraps to two lines, then ends with
        // an ellipsis.
        Text(
            text = model.metaText,
            style = BilliardTheme.typography.caption,
            color = MatchItemPalette.titleGray,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 33.dp, end = MatchItemLayout.timeStart)
                .weight(1f),
        )
        if (titleTrailing != null) {
            Box(
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingLarge),
            ) {
                titleTrailing()
            }
        } else {
            // With no trailing slot, this fixed 80dp gap still keeps the meta text off the right
            // edge of the row.
            Spacer(modifier = Modifier.width(80.dp))
        }
    }
}

// Meta row of a match item: time label and centered meta text.
@Composable
private fun MatchMetaRow(
    model: BilliardMatchListItemUiModel,
    isExpandedLayout: Boolean,
) {
    // Both Texts go straight into the caller's layout with no container of their own, so only
    // their offsets place them.
    val metaTop = MatchItemLayout.metaTop
    // "--:--" means the match has no known time, so no time label is drawn.
    if (model.time != "--:--") {
        Text(
            text = model.time,
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = if (isExpandedLayout) MatchItemPalette.titleGray else BilliardTheme.colors.secondaryText,
            maxLines = 1,
            modifier = Modifier
                .offset(x = MatchItemLayout.timeStart, y = 18.dp)
                .then(if (isExpandedLayout) Modifier.width(MatchItemLayout.expandedTimeWidth) else Modifier),
        )
    }
    Text(
        text = model.metaText,
        style = BilliardTheme.typography.caption.asSingleLine(),
        color = if (isExpandedLayout) MatchItemPalette.titleGray else BilliardTheme.colors.secondaryText,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = metaTop)
            .padding(
                start = MatchItemLayout.expandedTitleStart,
                end = BilliardTheme.dimens.spacingLarge,
            ),
    )
}
