/*
 * Shows a two-player statistics table for a match detail screen: a fixed header with both players'
 * names, then a scrolling list. The list shows exactly one of four things: a loading placeholder,
 * an error with retry, an empty message, or the stat rows. The caller passes in the loading,
 * loaded and error flags and the rows, and the panel checks them in a fixed order to choose. Each
 * stat row puts the left value, the label and the right value in weighted columns with alternating
 * backgrounds.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerStatUiRow
import java.util.Locale

/**
 * Rows win over every status flag: with loading = true, loaded = true, error = null and three
 * rows, loadingItem is false because rows is not empty, so the rows stay visible during a reload.
 * An error is also hidden while rows exist.
 */
@Composable
fun MatchPlayerStatsPanel(
    modifier: Modifier = Modifier,
    detail: MatchDetail,
    loading: Boolean,
    loaded: Boolean,
    error: AppError?,
    rows: List<MatchPlayerStatUiRow>,
    onRetry: () -> Unit
) {
    Surface(
        modifier = modifier,
        color = BilliardTheme.colors.surface
    ) {
        // Initial loading: nothing loaded yet (or a reload in progress), no error and no rows to show
        val loadingItem = !(loaded && !loading) && error == null && rows.isEmpty()
        Column(modifier = Modifier.fillMaxSize()) {
            // The header sits outside the LazyColumn, so it stays in place while the stats scroll
            // beneath it.
            Column(modifier = Modifier.background(BilliardTheme.colors.surface)) {
                // Locale.ROOT makes the uppercase short names the same on every device, whatever
                // the device's language rules for letter case.
                PlayerStatsHeaderRow(
                    detail.leftPlayer.name,
                    detail.leftPlayer.shortName.uppercase(Locale.ROOT),
                    detail.rightPlayer.name,
                    detail.rightPlayer.shortName.uppercase(Locale.ROOT)
                )
                MatchTableDivider()
            }
            // weight(1f) gives the list only the height left below the header, which gives
            // fillParentMaxHeight in the error item a bounded size to fill.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // The branches are checked in order. Example: loaded = true, loading = false,
                // error set and rows empty: loadingItem is false because error is set, so the
                // error branch is taken, ahead of the empty one.
                when {
                    loadingItem -> {
                        item(
                            key = "match_player_stats_loading",
                            contentType = "match_stats_status"
                        ) {
                            // The shared loading content is called with this item's LazyItemScope
                            // as its receiver, so it can use item-scope modifiers.
                            matchPlayerStatsLoadingItem.invoke(this)
                        }
                    }

                    error != null &&
                        rows.isEmpty() -> {
                        item(
                            key = "match_player_stats_error",
                            contentType = "match_stats_status"
                        ) {
                            // The error content fills the list's visible height instead of sizing
                            // to its own content.
                            BilliardErrorContent(
                                error = error,
                                onRetry = onRetry,
                                modifier = Modifier.fillParentMaxHeight(),
                                backgroundColor = BilliardTheme.colors.surface
                            )
                        }
                    }

                    // Reached only when loading has finished with no error and no rows, so the
                    // empty message never flashes before data arrives.
                    loaded && !loading && rows.isEmpty() -> {
                        item(
                            key = "match_player_stats_empty",
                            contentType = "match_stats_status"
                        ) {
                            BilliardEmptyContent(
                                message = stringResource(R.string.match_detail_empty_player_stats),
                                backgroundColor = BilliardTheme.colors.surface
                            )
                        }
                    }

                    else -> {
                        // Keys come from row ids and must be unique within the list, or LazyColumn
                        // will fail. An odd index gives the zebra shade, so the second and fourth
                        // rows are tinted.
                        items(
                            count = rows.size,
                            key = { index -> rows[index].id },
                            contentType = { "match_stat_row" }
                        ) { index ->
                            PlayerStatRow(
                                row = rows[index],
                                zebra = index % 2 == 1
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun PlayerStatRow(
    row: MatchPlayerStatUiRow,
    zebra: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(
                if (zebra) MatchDetailTokens.statsRowZebra
                else MatchDetailTokens.statsRowWhite
            )
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The single-line style and maxLines = 1 keep long values from wrapping, which keeps the
        // row at a fixed height.
        Text(
            text = row.leftValue,
            modifier = Modifier.weight(1f),
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            color = MatchDetailTokens.statValueLeft,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // The label text is resolved from a string resource at composition time, so it follows the
        // current app language.
        Text(
            text = stringResource(row.labelResId),
            modifier = Modifier.weight(1.5f),
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Text(
            text = row.rightValue,
            modifier = Modifier.weight(1f),
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            color = MatchDetailTokens.statValueRight,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

// region Previews

@Preview(name = "MatchDetail Stats", showBackground = true)
@Composable
private fun PreviewPlayerStatRowZebraTable() {
    // Three rows with fixed sample values; only the second, at index 1, gets the zebra background.
    val sampleRows = listOf(
        MatchPlayerStatUiRow(
            id = "1",
            leftValue = "132",
            labelResId = R.string.match_detail_stat_match_count,
            rightValue = "90"
        ),
        MatchPlayerStatUiRow(
            id = "2",
            leftValue = "32",
            labelResId = R.string.match_detail_stat_wins,
            rightValue = "90"
        ),
        MatchPlayerStatUiRow(
            id = "3",
            leftValue = "132",
            labelResId = R.string.match_detail_stat_score,
            rightValue = "90"
        )
    )
    BilliardTheme {
        Surface(color = BilliardTheme.colors.surface) {
            Column(modifier = Modifier.fillMaxWidth()) {
                sampleRows.forEachIndexed { index, row ->
                    PlayerStatRow(
                        row = row,
                        zebra = index % 2 == 1
                    )
                }
            }
        }
    }
}

/**
 * Shows a single unshaded row by itself, to check how the label fits its one-line middle column.
 */
@Preview(name = "MatchDetail Stats Label Overflow", showBackground = true)
@Composable
private fun PreviewPlayerStatRowOverflow() {
    BilliardTheme {
        PlayerStatRow(
            row = MatchPlayerStatUiRow(
                id = "1",
                leftValue = "132",
                labelResId = R.string.match_detail_stat_match_count,
                rightValue = "90"
            ),
            zebra = false
        )
    }
}

// endregion
