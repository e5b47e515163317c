/*
 * Renders the match-record tab of a match detail screen. It shows a header row with both players'
 * names above a lazy list, and the list's content is chosen from the loading, loaded, error and
 * group state. When records exist, each player group gets a section header, either sticky or
 * plain, followed by one battle card per battle. Each card shows optional time and event lines,
 * the two player sides around a score or a pending text, and a status bubble. For live or replay
 * matches, tapping the bubble forwards a media click with flags saying which to prefer. Card taps
 * and bubble taps reach the panel's callbacks with the battle id attached.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardMatchStatusBubble
import com.brivirio.billiard.core.ui.component.BilliardStatusContent
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchRecordGroupUiModel

/**
 * Stateless panel: the caller owns loading, loaded, error and groups, and supplies the retry and
 * click handlers. The header row reads only detail, so it stays visible in every state, including
 * loading, error and empty.
 */
@Composable
fun MatchRecordPanel(
    modifier: Modifier = Modifier,
    detail: MatchDetail,
    loading: Boolean,
    loaded: Boolean,
    error: AppError?,
    groups: List<MatchRecordGroupUiModel>,
    pinPlayerSections: Boolean = true,
    onRetry: () -> Unit,
    onBattleClick: (String) -> Unit,
    onBattleMediaClick: (battleId: String, preferLive: Boolean, preferReplay: Boolean) -> Unit = { _, _, _ -> },
) {
    Surface(modifier = modifier, color = BilliardTheme.colors.surface) {
        // Initial loading means nothing can be shown yet and there is no error. For example,
        // loading=false with loaded=false, error=null and no groups still counts as loading. Once
        // groups is non-empty, a reload keeps the old groups on screen instead of the spinner.
        val showInitialLoading = (loading || !loaded) && error == null && groups.isEmpty()
        Column(modifier = Modifier.fillMaxSize()) {
            PlayerStatsHeaderRow(
                leftName = detail.leftPlayer.name,
                leftEnglishName = detail.leftPlayer.shortName.uppercase(),
                rightName = detail.rightPlayer.name,
                rightEnglishName = detail.rightPlayer.shortName.uppercase(),
            )
            // weight(1f) gives the list the height left below the header. This bounds the height
            // the error item fills through fillParentMaxHeight.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Branch order matters. Initial loading wins first. An error replaces the content
                // only when groups is empty, so an error during a refresh with existing groups
                // falls through to the list. When the else branch is reached, groups is never
                // empty: an empty list with no error and a completed load always hits the empty
                // branch.
                when {
                    showInitialLoading ->
                        item(key = "match_record_loading", contentType = "match_record_status") {
                            BilliardStatusContent()
                        }

                    error != null && groups.isEmpty() ->
                        item(key = "match_record_error", contentType = "match_record_status") {
                            BilliardErrorContent(
                                error = error,
                                onRetry = onRetry,
                                modifier = Modifier.fillParentMaxHeight(),
                                backgroundColor = BilliardTheme.colors.surface,
                            )
                        }

                    // The empty message needs loaded=true and loading=false, so a finished load
                    // with no groups and no error lands here rather than in the loading branch.
                    loaded && !loading && groups.isEmpty() ->
                        item(key = "match_record_empty", contentType = "match_record_status") {
                            BilliardStatusContent(
                                message = stringResource(com.brivirio.billiard.core.ui.R.string.common_no_records),
                            )
                        }

                    else ->
                        groups.forEachIndexed { sectionIndex, group ->
                            val sectionKey =
                                "match_record_section_${sectionIndex}_${group.playerId}_$pinPlayerSections"
                            // The section key combines the index, the player id and the pin flag.
                            // Two groups for the same player therefore still get distinct keys,
                            // and toggling pinning produces new keys for the headers.
                            if (pinPlayerSections) {
                                // Sticky headers keep the current player's name pinned at the top
                                // of the list while that player's battles scroll beneath it.
                                stickyHeader(key = sectionKey, contentType = "match_record_section") {
                                    MatchRecordPlayerSectionHeader(group.playerName)
                                }
                            } else {
                                item(key = sectionKey, contentType = "match_record_section") {
                                    MatchRecordPlayerSectionHeader(group.playerName)
                                }
                            }
                            // Each battle key adds the position index to the battle id. A battle
                            // id repeated within one group still gets a unique key, and LazyColumn
                            // requires keys to be unique.
                            itemsIndexed(
                                items = group.battles,
                                key = { index, battle ->
                                    "match_record_${group.playerId}_${battle.id}_$index"
                                },
                            ) { _, battle ->
                                MatchRecordBattleCard(
                                    model = battle,
                                    onClick = { onBattleClick(battle.id) },
                                    onMediaClick = { preferLive, preferReplay ->
                                        onBattleMediaClick(battle.id, preferLive, preferReplay)
                                    },
                                )
                            }
                        }
                }
            }
        }
    }
}

/** 选手分节标题：名字为空时用占位文案 */
@Composable
private fun MatchRecordPlayerSectionHeader(playerName: String) {
    // Whitespace-only names count as blank too and get the placeholder text.
    val displayName =
        if (playerName.isBlank()) {
            stringResource(R.string.match_detail_match_record_unknown_player)
        } else {
            playerName
        }
    MatchRecordSectionHeader(displayName)
}

/** 选手分节标题：浅灰底 + 左侧青绿色竖条 + 左对齐加粗 subtitle1 */
@Composable
private fun MatchRecordSectionHeader(name: String) {
    // Fixed 38dp strip with horizontal padding. The accent bar and the name sit vertically
    // centered and start-aligned.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(38.dp)
                .background(BilliardPalette.colorF3F3F3)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 4x16dp accent bar with rounded corners, drawn in the same green as the score text.
        Box(
            modifier =
                Modifier
                    .width(4.dp)
                    .height(16.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(BilliardPalette.color12B978),
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall8))
        Text(
            text = name,
            style =
                BilliardTheme.typography.subtitle1
                    .copy(fontWeight = FontWeight.Bold)
                    .asSingleLine(),
            color = BilliardTheme.colors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 对局卡片：时间、赛事、双方及比分、状态气泡、底部分隔线 */
@Composable
internal fun MatchRecordBattleCard(
    model: MatchRecordBattleUiModel,
    onClick: (() -> Unit)?,
    onMediaClick: ((preferLive: Boolean, preferReplay: Boolean) -> Unit)?,
) {
    // With no onClick, the plain Modifier adds no click handling, so the card has no ripple or
    // click semantics.
    val clickModifier = if (onClick != null) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }
    // The clickable modifier comes before the top padding, so the padded area is part of the tap
    // target too.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(BilliardTheme.colors.surface)
                .then(clickModifier)
                .padding(top = BilliardTheme.dimens.spacingLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The time and event lines are skipped entirely when blank, so no empty row leaves a gap
        // above the score row.
        if (model.timeText.isNotBlank()) {
            Text(
                text = model.timeText,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = BilliardPalette.gray666,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (model.eventText.isNotBlank()) {
            Text(
                text = model.eventText,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = BilliardTheme.dimens.spacingLarge,
                            top = BilliardTheme.dimens.spacingExtraSmall,
                            end = BilliardTheme.dimens.spacingLarge,
                        ),
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = BilliardPalette.gray666,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge,
                        vertical = BilliardTheme.dimens.spacingMedium,
                    ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Both sides take weight(1f), which keeps the score text centered whatever the name
            // lengths. The left side aligns to the end so its content hugs the score.
            MatchRecordPlayerSide(
                name = model.leftName,
                avatarUrl = model.leftAvatarUrl,
                showWin = model.showLeftWin,
                alignEnd = true,
                modifier = Modifier.weight(1f),
            )
            // While fetchingScore is true, a pending string replaces the numbers. Otherwise the
            // scores are joined, for example leftScore 3 and rightScore 5 give "3 - 5".
            val scoreText =
                if (model.fetchingScore) {
                    stringResource(R.string.match_detail_match_record_score_pending)
                } else {
                    "${model.leftScore} - ${model.rightScore}"
                }
            Text(
                text = scoreText,
                modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingSmall8),
                style =
                    BilliardTheme.typography.subtitle1
                        .copy(fontWeight = FontWeight.Bold)
                        .asSingleLine(),
                color = BilliardPalette.color12B978,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
            MatchRecordPlayerSide(
                name = model.rightName,
                avatarUrl = model.rightAvatarUrl,
                showWin = model.showRightWin,
                alignEnd = false,
                modifier = Modifier.weight(1f),
            )
        }
        // Only Live and Replay get a click action, and only when onMediaClick is provided. Live
        // sends preferLive=true and preferReplay=false, Replay sends the reverse. Every other
        // status, or a missing onMediaClick, passes null to the bubble.
        val statusClick: (() -> Unit)? =
            when (model.status) {
                MatchStatus.Live -> {
                    if (onMediaClick != null) {
                        {
                            onMediaClick.invoke(true, false)
                        }
                    } else {
                        null
                    }
                }

                MatchStatus.Replay -> {
                    if (onMediaClick != null) {
                        {
                            onMediaClick.invoke(false, true)
                        }
                    } else {
                        null
                    }
                }

                else -> {
                    null
                }
            }
        // A non-blank statusLabel from the model takes precedence. Otherwise the label falls back
        // to the string resource mapped from the status.
        BilliardMatchStatusBubble(
            status = model.status,
            text = model.statusLabel.ifBlank { stringResource(model.status.statusLabelRes()) },
            onClick = statusClick,
        )
        // The bottom spacing and the divider close off every card, so consecutive cards in a
        // section are separated by a full-width line.
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = BilliardTheme.colors.divider,
        )
    }
}

/** 比分行单侧：左侧 [胜][姓名][头像]，右侧 [头像][姓名][胜]；胜方显示红色胜利标记 */
@Composable
private fun MatchRecordPlayerSide(
    name: String,
    avatarUrl: String?,
    showWin: Boolean,
    alignEnd: Boolean,
    modifier: Modifier = Modifier,
) {
    // alignEnd mirrors the child order so that both avatars sit next to the score in the middle.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
    ) {
        // The name uses weight(1f, fill = false). A long name shrinks and ellipsizes instead of
        // pushing the avatar or badge out, and a short name keeps its natural width, so the row
        // arrangement still packs the group toward the score.
        if (alignEnd) {
            if (showWin) {
                MatchRecordWinBadge()
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            }
            Text(
                text = name,
                style = BilliardTheme.typography.body2.asSingleLine(),
                color = BilliardTheme.colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f, fill = false),
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            // A null avatarUrl becomes an empty string. The name is also passed as the avatar's
            // text and its content description.
            BilliardAvatar(
                text = name,
                size = BilliardTheme.dimens.iconLarge,
                avatarUrl = avatarUrl.orEmpty(),
                contentDescription = name,
                textStyle = BilliardTheme.typography.labelExtraSmall,
            )
        } else {
            // Same avatar setup as the left side, placed first so it sits against the score.
            BilliardAvatar(
                text = name,
                size = BilliardTheme.dimens.iconLarge,
                avatarUrl = avatarUrl.orEmpty(),
                contentDescription = name,
                textStyle = BilliardTheme.typography.labelExtraSmall,
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = name,
                style = BilliardTheme.typography.body2.asSingleLine(),
                color = BilliardTheme.colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Start,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The win badge is placed after the name only on the right side, mirroring its
            // position before the name on the left.
            if (showWin) {
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                MatchRecordWinBadge()
            }
        }
    }
}

/**
 * Fixed 20dp square with rounded corners on a red background, showing the localized win label in
 * white text on a single line.
 */
@Composable
private fun MatchRecordWinBadge() {
    Box(
        modifier =
            Modifier
                .width(20.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                .background(BilliardPalette.colorFF4D4F),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.match_detail_match_record_win),
            style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
            color = BilliardPalette.white,
            maxLines = 1,
        )
    }
}

/**
 * Every MatchStatus value maps to one label resource. Live maps to a live label, while Replay maps
 * to a watch-replay label. The when has no else branch, so it must cover every status, and adding
 * a new MatchStatus value requires a branch here.
 */
@StringRes
private fun MatchStatus.statusLabelRes(): Int =
    when (this) {
        MatchStatus.Live -> R.string.match_detail_status_live
        MatchStatus.Replay -> R.string.match_detail_watch_replay
        // Upcoming is the only status whose label comes from the shared core UI resources rather
        // than this feature's own strings.
        MatchStatus.Upcoming -> com.brivirio.billiard.core.ui.R.string.common_match_status_upcoming
        MatchStatus.InProgress -> R.string.match_detail_status_in_progress
        MatchStatus.Finished -> R.string.match_detail_status_finished
    }
