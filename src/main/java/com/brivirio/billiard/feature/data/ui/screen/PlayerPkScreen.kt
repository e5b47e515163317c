/*
 * Builds a head-to-head comparison page for an entry player and a chosen opponent. PlayerPkScreen
 * gets a PlayerPkViewModel, sends Enter once, and passes the view model's one-time effects to
 * PlayerPkEffectCollector together with the back and player callbacks. Every tap, tab change and
 * search edit goes back to the view model as a PlayerPkUiEvent through onEvent, and the screen
 * redraws from the PlayerPkUiState it collects. PlayerPkContent draws both side headers, the
 * game-type tabs and either a loading or error block or PkCompare. PkCompare turns both players'
 * stats for the selected type into radar axes and compare rows. The picker sheet is layered over
 * the page while state.pickerVisible is true.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.component.RadarChart
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkSide
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkSideUi
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiState
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkViewModel
import com.brivirio.billiard.feature.data.ui.screen.tabs.TournamentPlayerAvatar

/**
 * Player PK page: the entry player on the left, an opponent picked from the list on the right, and
 * both players' radar and career numbers side by side for the selected game type.
 */
@Composable
fun PlayerPkScreen(
    repository: DataRepository,
    primaryPlayerId: String,
    primaryPlayerName: String,
    onBackClick: () -> Unit,
    onPlayerClick: (String, String, String) -> Unit,
) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner when there
    // is one. The factory, and so the repository and player arguments, are used only when that
    // instance is first created.
    val viewModel: PlayerPkViewModel = viewModel(
        factory = PlayerPkViewModel.factory(repository, primaryPlayerId, primaryPlayerName),
    )
    // collectAsState reads the StateFlow's current value, so the first frame already has a full
    // state object rather than a null.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on the view model, this block runs once per instance. Enter is sent before collection
    // starts, and collect then suspends for as long as the screen stays in composition, so effects
    // are handled only while it is shown.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(PlayerPkUiEvent.Enter)
        viewModel.effects.collect(PlayerPkEffectCollector(onBackClick, context, onPlayerClick))
    }
    // The picker is composed after the content inside the Box, so it is drawn on top and covers
    // the whole page while it is visible.
    Box(Modifier.fillMaxSize()) {
        PlayerPkContent(state = state, onAction = viewModel::onEvent)
        if (state.pickerVisible) {
            PkPlayerPickerSheet(state = state, onAction = viewModel::onEvent, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
internal fun PlayerPkContent(state: PlayerPkUiState, onAction: (PlayerPkUiEvent) -> Unit) {
    // The branches are checked in order, and the page spinner and page error replace the content
    // only while leftPlayer is null. Once the left player has loaded, a later page reload or
    // failure keeps the last content on screen instead of blanking it.
    Column(Modifier.fillMaxSize().background(BilliardTheme.colors.surface)) {
        BilliardTopBar(title = stringResource(R.string.data_pk), onBack = { onAction(PlayerPkUiEvent.BackClick) })
        when {
            state.pageLoading && state.leftPlayer == null -> BilliardLoadingContent(Modifier.weight(1f))
            state.pageError != null && state.leftPlayer == null ->
                BilliardErrorContent(state.pageError, { onAction(PlayerPkUiEvent.RetryPage) }, Modifier.weight(1f))
            else -> Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                // The two side headers each take weight 1f, so they split the width left over
                // after the fixed-size VS label equally.
                Row(Modifier.fillMaxWidth().padding(BilliardTheme.dimens.spacingLarge), verticalAlignment = Alignment.CenterVertically) {
                    // The left side passes PlayerPkSide.Left, so its avatar tap does nothing; only
                    // its rank text reacts.
                    PkSideHeader(state.leftPlayer, PkColors.LeftAccent, Modifier.weight(1f), PlayerPkSide.Left, onAction)
                    Text(
                        "VS",
                        Modifier.size(PkLayout.VsSize).padding(top = PkLayout.VsTopInset),
                        style = BilliardTheme.typography.subtitle700,
                        color = PkColors.HeaderGreen,
                        textAlign = TextAlign.Center,
                    )
                    PkSideHeader(state.rightPlayer, PkColors.RightAccent, Modifier.weight(1f), PlayerPkSide.Right, onAction)
                }
                // Switching tabs only sends SelectGameType. The stats shown below come from
                // whatever state the view model produces for the new type.
                PkGameTypeTabs(state.selectedGameType) { onAction(PlayerPkUiEvent.SelectGameType(it)) }
                when {
                    // statsLoading is checked before statsError, so a retry that is in progress
                    // shows the spinner even if an old error is still set. Both blocks use the
                    // radar height so the area below the tabs keeps the radar's size.
                    state.statsLoading -> BilliardLoadingContent(Modifier.height(StatsLayout.radarHeight))
                    state.statsError != null ->
                        BilliardErrorContent(state.statsError, { onAction(PlayerPkUiEvent.RetryStats) }, Modifier.height(StatsLayout.radarHeight))
                    else -> PkCompare(state.selectedGameType, state.leftStats, state.rightStats)
                }
            }
        }
    }
}

/**
 * Draws one side's avatar, name and best rank in that side's accent colour. The side can be null
 * while no player is known for it, for example before an opponent is picked.
 */
@Composable
private fun PkSideHeader(
    side: PlayerPkSideUi?,
    accent: Color,
    modifier: Modifier,
    pkSide: PlayerPkSide,
    onAction: (PlayerPkUiEvent) -> Unit,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The right side is the opponent: tapping its avatar opens the picker to change it.
        Box(
            Modifier.size(56.dp).clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)).background(accent.copy(alpha = 0.18f))
                .testTag("pk_side_${pkSide.name}")
                .clickable { if (pkSide == PlayerPkSide.Right) onAction(PlayerPkUiEvent.OpenPicker(pkSide)) },
            contentAlignment = Alignment.Center,
        ) {
            // The image is used only when a player exists and has a non-blank URL.
            if (side != null && side.avatarUrl.isNotBlank()) {
                AsyncImage(model = side.avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
            } else {
                // Without an image, the circle shows the first character of the name, for example
                // "Ann" gives "A", or "+" when there is no player at all. A player with an empty
                // name shows an empty circle.
                Text(side?.name?.take(1) ?: "+", color = accent, style = BilliardTheme.typography.subtitle700)
            }
        }
        // A missing player gives an empty name line, so the header keeps the same layout in both
        // cases.
        Text(side?.name.orEmpty(), Modifier.padding(top = BilliardTheme.dimens.spacingSmall), style = BilliardTheme.typography.body1, maxLines = 1)
        // A rank with rankNo 3 shows "No.3". The text is clickable only when a player is present,
        // and the event carries which side was tapped.
        Text(
            side?.bestRank?.let { "No.${it.rankNo}" } ?: stringResource(R.string.data_pk_rank_empty),
            Modifier.testTag("pk_rank_${pkSide.name}").clickable(enabled = side != null) { onAction(PlayerPkUiEvent.RankClick(pkSide)) },
            style = BilliardTheme.typography.caption,
            color = accent,
        )
    }
}

/**
 * Draws one equal-width tab per game type. The selected tab is filled green with white text and
 * the others sit on the bar-track colour.
 */
@Composable
private fun PkGameTypeTabs(selected: PlayerGameType, onSelect: (PlayerGameType) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = BilliardTheme.dimens.spacingLarge), horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall)) {
        // Tabs follow the enum's declaration order. Any type other than ChineseEightBall gets the
        // nine-ball label.
        PlayerGameType.entries.forEach { type ->
            val isSelected = type == selected
            Text(
                stringResource(if (type == PlayerGameType.ChineseEightBall) R.string.data_ranking_chinese_eight_ball else R.string.data_ranking_chinese_nine_ball),
                Modifier.weight(1f).clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                    .background(if (isSelected) PkColors.HeaderGreen else PkColors.BarTrack)
                    .testTag("pk_game_type_${type.name}").clickable { onSelect(type) }.padding(vertical = BilliardTheme.dimens.spacingSmall),
                color = if (isSelected) Color.White else BilliardPalette.gray666,
                style = BilliardTheme.typography.body1,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Radar of both players (left as the main series, right as the second one), then compare rows. */
@Composable
private fun PkCompare(type: PlayerGameType, left: PlayerGameStats?, right: PlayerGameStats?) {
    // The axis list follows the left player's metrics, so the labels and both series below have
    // the same length.
    val axes = pkRadarAxes(type, left, right)
    // Both players are drawn over the same label list: the left as the main series and the right
    // as the secondary one, each with an 18% alpha fill of its accent.
    RadarChart(
        labels = axes.map { stringResource(it.labelResId) },
        values = axes.map { it.leftRadar },
        modifier = Modifier.fillMaxWidth().height(StatsLayout.radarHeight).padding(horizontal = StatsLayout.radarHorizontalPadding),
        fillColor = PkColors.LeftAccent.copy(alpha = 0.18f),
        strokeColor = PkColors.LeftAccent,
        secondaryValues = axes.map { it.rightRadar },
        secondaryFillColor = PkColors.RightAccent.copy(alpha = 0.18f),
        secondaryStrokeColor = PkColors.RightAccent,
    )
    // Each compare row puts the left value left-aligned, the label centred and the right value
    // right-aligned, in three equal-weight cells.
    pkCompareRows(type, left, right).forEach { row ->
        Row(Modifier.fillMaxWidth().padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingSmall)) {
            Text(row.leftValue, Modifier.weight(1f), color = PkColors.LeftAccent, style = BilliardTheme.typography.body1)
            Text(row.label, Modifier.weight(1f), color = BilliardPalette.gray666, style = BilliardTheme.typography.caption, textAlign = TextAlign.Center)
            Text(row.rightValue, Modifier.weight(1f), color = PkColors.RightAccent, style = BilliardTheme.typography.body1, textAlign = TextAlign.End)
        }
    }
}

/**
 * Pairs the two players' radar metrics by index, with the left list setting both the count and the
 * labels. With no left stats the result is empty, even when the right side has data. If the left
 * has 5 metrics and the right has 3, axes 4 and 5 get a null right value and a right radar value
 * of 0f. Every type other than ChineseEightBall reads the nine-ball radar.
 */
private fun pkRadarAxes(type: PlayerGameType, left: PlayerGameStats?, right: PlayerGameStats?): List<PkRadarAxis> {
    if (type == PlayerGameType.ChineseEightBall) {
        val l = left?.eightBall?.radar?.toRadarMetrics().orEmpty()
        val r = right?.eightBall?.radar?.toRadarMetrics().orEmpty()
        return l.mapIndexed { i, m -> PkRadarAxis(m.labelResId, m.value, r.getOrNull(i)?.value, m.valueRadar, r.getOrNull(i)?.valueRadar ?: 0f) }
    }
    val l = left?.nineBall?.radar?.toRadarMetrics().orEmpty()
    val r = right?.nineBall?.radar?.toRadarMetrics().orEmpty()
    return l.mapIndexed { i, m -> PkRadarAxis(m.labelResId, m.value, r.getOrNull(i)?.value, m.valueRadar, r.getOrNull(i)?.valueRadar ?: 0f) }
}

@Composable
private fun pkCompareRows(type: PlayerGameType, left: PlayerGameStats?, right: PlayerGameStats?): List<PkCompareRow> {
    // A missing number becomes "--" for display and 0.0 for the numeric field, for example l = 12
    // and r = null give "12" and "--" with 12.0 and 0.0. The text uses Number.toString, so a
    // Double value shows its decimal form.
    fun row(label: String, l: Number?, r: Number?) =
        PkCompareRow(label, l?.toString() ?: "--", r?.toString() ?: "--", l?.toDouble() ?: 0.0, r?.toDouble() ?: 0.0)
    return if (type == PlayerGameType.ChineseEightBall) {
        val l = left?.eightBall?.career
        val r = right?.eightBall?.career
        listOf(
            row(stringResource(R.string.data_match_count), l?.battleCount, r?.battleCount),
            row(stringResource(R.string.data_win_count), l?.wins, r?.wins),
            row(stringResource(R.string.data_player_clearance_count), l?.clearance, r?.clearance),
            row(stringResource(R.string.data_player_run_clear_count), l?.runClear, r?.runClear),
            row(stringResource(R.string.data_player_championship_count), l?.championships, r?.championships),
        )
    } else {
        // The nine-ball branch swaps clearance and run-clear counts for big-gold and small-gold
        // counts.
        val l = left?.nineBall?.career
        val r = right?.nineBall?.career
        listOf(
            row(stringResource(R.string.data_match_count), l?.battleCount, r?.battleCount),
            row(stringResource(R.string.data_win_count), l?.wins, r?.wins),
            row(stringResource(R.string.data_player_big_gold_count), l?.bigGold, r?.bigGold),
            row(stringResource(R.string.data_player_small_gold_count), l?.smallGold, r?.smallGold),
            row(stringResource(R.string.data_player_championship_count), l?.championships, r?.championships),
        )
    }
}

/** Opponent picker: a search field over the player list; picking a row sets the right side. */
@Composable
internal fun PkPlayerPickerSheet(state: PlayerPkUiState, onAction: (PlayerPkUiEvent) -> Unit, modifier: Modifier = Modifier) {
    // The outer column is a 40% black scrim covering the screen; a tap on it sends DismissPicker.
    // The sheet itself starts below the picker top inset plus the status bar.
    Column(
        modifier.background(Color.Black.copy(alpha = 0.4f)).clickable { onAction(PlayerPkUiEvent.DismissPicker) }
            .padding(top = PkLayout.PickerTopInset).statusBarsPadding(),
    ) {
        // The sheet fills the rest of the scrim, with only its top corners rounded.
        Column(
            Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = BilliardTheme.dimens.radiusMedium, topEnd = BilliardTheme.dimens.radiusMedium))
                .background(BilliardTheme.colors.surface).clickable(enabled = false) {},
        ) {
            // Every edit sends PickerSearchChanged with the full new text. The keyboard's Search
            // action sends RetryPicker, so the search runs again with the current keyword.
            BasicTextField(
                value = state.pickerKeyword,
                onValueChange = { onAction(PlayerPkUiEvent.PickerSearchChanged(it)) },
                modifier = Modifier.fillMaxWidth().padding(BilliardTheme.dimens.spacingLarge).clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                    .background(PkColors.BarTrack).padding(BilliardTheme.dimens.spacingSmall).testTag("pk_picker_search"),
                singleLine = true,
                textStyle = BilliardTheme.typography.body1,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onAction(PlayerPkUiEvent.RetryPicker) }),
                decorationBox = { inner ->
                    if (state.pickerKeyword.isEmpty()) {
                        Text(stringResource(R.string.data_pull_search_name_hint), style = BilliardTheme.typography.body1, color = BilliardPalette.gray999)
                    }
                    inner()
                },
            )
            // The spinner and error replace the list only while it has no items. A reload or
            // failure with items already present keeps those items visible.
            when {
                state.pickerLoading && state.pickerItems.isEmpty() -> BilliardLoadingContent(Modifier.weight(1f))
                state.pickerError != null && state.pickerItems.isEmpty() ->
                    BilliardErrorContent(state.pickerError, { onAction(PlayerPkUiEvent.RetryPicker) }, Modifier.weight(1f))
                else -> LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                    // The key function ignores the index and keys each row by its playerId.
                    pkPickerItems(state, { _, item -> item.playerId }, onAction)
                }
            }
        }
    }
}

/**
 * One row in the opponent list: an avatar, the name, an optional English name and the best rank.
 * The click handler comes from the caller.
 */
@Composable
internal fun PkPickerItem(item: PlayerListItem, showBottomDivider: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().testTag("pk_picker_item_${item.playerId}").clickable(onClick = onClick)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TournamentPlayerAvatar(name = item.name, avatarUrl = item.avatarUrl, size = 36.dp)
        Column(Modifier.weight(1f).padding(start = BilliardTheme.dimens.spacingMedium)) {
            Text(item.name, style = BilliardTheme.typography.body1, maxLines = 1)
            // The English-name line is left out entirely when it is blank, so such rows are one
            // line shorter.
            if (item.enName.isNotBlank()) {
                Text(item.enName, style = BilliardTheme.typography.caption, color = BilliardPalette.gray999, maxLines = 1)
            }
        }
        // A player with no best rank shows an empty string, so the rank column is blank rather
        // than a placeholder.
        Text(item.bestRank?.let { "No.${it.rankNo}" }.orEmpty(), style = BilliardTheme.typography.caption, color = BilliardPalette.gray666)
    }
    // The caller decides whether this row draws a 1dp divider beneath it.
    if (showBottomDivider) HorizontalDivider(thickness = 1.dp, color = BilliardTheme.colors.divider)
}
