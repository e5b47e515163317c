/*
 * Shows a comment's long-press action menu as a modal bottom sheet whose rows are the caller's
 * labels plus a localized cancel row appended at the end. CommentLongPressPopUpWindow sets up the
 * sheet's state, shape and colour, then passes the same callbacks to CommentLongPressSheetContent,
 * which lays out rows by position. Tapping an option reports its index in the caller's list, while
 * tapping cancel calls onDismiss, the same callback the sheet uses for swipe-down or outside taps.
 * Neither callback hides the sheet here, so closing it is left to the caller.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Renders the sheet with four sample labels and prints the tapped index.
 */
@Composable
@Preview(showBackground = true)
fun CommentLongPressPopUpWindowPreview() {
    BilliardTheme {
        CommentLongPressPopUpWindow(
            onDismiss = {},
            titleTab = listOf("复制", "引用", "删除", "举报"),
            onItemClick = { index ->
                println("点击了索引 $index")
            },
        )
    }
}

@Composable
fun CommentLongPressPopUpWindow(
    onDismiss: () -> Unit,
    titleTab: List<String>,
    onItemClick: (Int) -> Unit,
) {
    val sheetState = rememberModalBottomSheetState()
    val c = BilliardTheme.colors

    // The drag handle is removed and only the top corners are rounded, because the sheet sits on
    // the bottom edge.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusExtraLarge,
            topEnd = BilliardTheme.dimens.radiusExtraLarge
        ),
        containerColor = c.surface,
        dragHandle = null,
    ) {
        CommentLongPressSheetContent(
            onDismiss = onDismiss,
            titleTab = titleTab,
            onItemClick = onItemClick,
        )
    }
}

@Composable
fun CommentLongPressSheetContent(
    onDismiss: () -> Unit,
    titleTab: List<String>,
    onItemClick: (Int) -> Unit,
) {
    val d = BilliardTheme.dimens
    val t = BilliardTheme.typography

    // Used to colour a row red by comparing text, so only a caller label exactly equal to the
    // localized delete string is highlighted, whatever its position.
    val cancelText = stringResource(R.string.common_cancel)
    val deleteLabel = stringResource(R.string.data_delete)

    // The last entry is the cancel action
    val finalTitleTab = remember(titleTab, cancelText) {
        titleTab + cancelText
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = d.spacingExtraLarge),
    ) {
        itemsIndexed(
            items = finalTitleTab,
        ) { index, s ->
            if (index == finalTitleTab.lastIndex) {
                // Cancel row: the modifier order puts both the click area and the grey rounded
                // background inside the padding, leaving a gap around the button.
                Box(
                    modifier = Modifier
                        .height(48.dp)
                        .fillMaxWidth()
                        .padding(horizontal = d.spacingLarge, vertical = d.spacingSmall8)
                        .clickable(onClick = onDismiss)
                        .background(BilliardPalette.gray300, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = s,
                        color = Color.Black,
                        textAlign = TextAlign.Center,
                        style = t.subtitle700.asSingleLine(),
                        modifier = Modifier
                            .background(BilliardPalette.gray300, RoundedCornerShape(8.dp)),
                    )
                }
            } else {
                // Option indices match the caller's list because cancel is appended after them, so
                // onItemClick gets the position in titleTab.
                Column(
                    modifier = Modifier
                        .height(50.dp)
                        .fillMaxWidth(),
                ) {
                    // Remembered per callback and index so the row's clickable receives the same
                    // lambda across recompositions.
                    val itemClick = remember(onItemClick, index) { { onItemClick(index) } }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clickable(onClick = itemClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A matching delete label gets the red palette colour and every other
                        // option stays black.
                        val itemTextColor = if (s == deleteLabel) BilliardPalette.colorF42A42 else Color.Black
                        Text(
                            text = s,
                            color = itemTextColor,
                            textAlign = TextAlign.Center,
                            style = t.subtitle500.copy(fontWeight = FontWeight.Normal).asSingleLine(),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // lastIndex - 1 is the last caller option, directly above cancel, so it gets
                    // no divider; with four options, dividers follow indices 0 to 2.
                    if (index != finalTitleTab.lastIndex - 1) {
                        HorizontalDivider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .padding(horizontal = d.spacingLarge),
                            color = BilliardPalette.colorF1F1F1,
                        )
                    }
                }
            }
        }
    }
}
