package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.ui.component.BilliardBackIcon
import com.brivirio.billiard.core.ui.component.BilliardMoreIcon
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import java.text.DecimalFormat

// Header of the player profile: back control, follow and PK actions, avatar, name and flag,
// the grade badge, the best rank and the recent results.
@Composable
internal fun PlayerProfileHeader(
    profile: PlayerProfile?,
    loading: Boolean,
    followSubmitting: Boolean,
    onBack: () -> Unit,
    onPk: () -> Unit,
    onFollow: () -> Unit,
    onBestRankClick: () -> Unit,
    onPkHole: (Rect) -> Unit = {},
    onRankHole: (Rect) -> Unit = {},
) {
    // Used only to convert the dp adjustments of the rank guide hole into pixels.
    val density = LocalDensity.current
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // How far the real status bar inset exceeds DesignStatusArea, never negative. An inset 12dp
    // taller than the design area adds 12dp to the header height and to every top offset below, so
    // the whole layout shifts down together. A shorter inset adds nothing.
    val statusExtra = (statusBarTop - PlayerProfileLayout.DesignStatusArea).coerceAtLeast(0.dp)
    val rankUnavailable = stringResource(R.string.data_player_best_rank_placeholder)
    val stepUnit = stringResource(R.string.data_player_grade_unit)
    val stepLabel = stringResource(R.string.data_player_grade_label)
    val rankTypeFallback = stringResource(R.string.data_player_best_rank_label_placeholder)
    val recentEmpty = stringResource(R.string.data_player_recent_result_placeholder)
    val recentWin = stringResource(R.string.data_player_win_label)
    val recentLose = stringResource(R.string.data_player_loss_label)
    // A zero or negative step counts as absent, which hides the grade badge entirely.
    val playerStep = profile?.playerStep?.takeIf { it > 0f }
    // A rankNo of zero or below means no best rank. rankText then falls back to the placeholder.
    val bestRank = profile?.bestRank?.takeIf { it.rankNo > 0 }
    val rankText = bestRank?.rankNo?.toString() ?: rankUnavailable
    // gameType and eventGroupName are joined with no separator. The fallback label is appended
    // whenever eventGroupName is null or blank, even after a gameType was written. For example,
    // gameType "A" with a blank group gives "A" followed by the fallback.
    val rankSource = buildString {
        bestRank?.gameType?.takeIf(String::isNotBlank)?.let { append(it) }
        bestRank?.eventGroupName?.takeIf(String::isNotBlank)?.let { append(it) }
            ?: append(rankTypeFallback)
    }
    // With no profile or no results, the list is empty and all five cells show the placeholder.
    val recentResults = profile?.recentBattleResults.orEmpty()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerProfileLayout.HeaderHeight + statusExtra)
            .background(BilliardPalette.color09462F),
    ) {
        Image(
            painter = painterResource(R.drawable.player_profile_header_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The touch target is 32dp wide around a 13dp icon, with the icon held at the start edge.
        Box(
            modifier = Modifier
                .offset(PlayerProfileLayout.BackStart, PlayerProfileLayout.BackTop + statusExtra)
                .size(32.dp, PlayerProfileLayout.BackTouchSize)
                .clickable(onClick = onBack, role = Role.Button),
            contentAlignment = Alignment.CenterStart,
        ) {
            BilliardBackIcon(Modifier.size(13.dp, 20.dp), tint = Color.White)
        }
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = PlayerProfileLayout.FollowTop + statusExtra,
                    end = PlayerProfileLayout.pageHorizontalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(PlayerProfileLayout.ActionGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The PK chip is shown and enabled even before the profile loads. It reports its
            // window rect on every layout pass for the guide overlay.
            HeaderActionChip(
                text = stringResource(R.string.data_pk),
                value = 0,
                enabled = true,
                onClick = onPk,
                modifier = Modifier.onGloballyPositioned { onPkHole(it.guideHoleInWindow()) },
            )
            // The follow chip appears only once a profile exists. Its value is 2 when following
            // and 1 otherwise, and its width switches with the same state.
            if (profile != null) {
                val followText = if (profile.isFollowing) {
                    stringResource(R.string.data_followed)
                } else {
                    stringResource(R.string.data_follow)
                }
                HeaderActionChip(
                    text = followText,
                    value = if (profile.isFollowing) 2 else 1,
                    enabled = !followSubmitting,
                    onClick = onFollow,
                    width = if (profile.isFollowing) {
                        PlayerProfileLayout.FollowedWidth
                    } else {
                        PlayerProfileLayout.FollowWidth
                    },
                )
            }
        }
        Box(
            modifier = Modifier
                .offset(
                    x = PlayerProfileLayout.pageHorizontalPadding,
                    y = PlayerProfileLayout.AvatarTop + statusExtra,
                )
                .size(PlayerProfileLayout.AvatarSize)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(Color.White.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            if (profile != null) {
                AsyncImage(
                    model = profile.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                if (profile.avatarUrl.isBlank()) {
                    Text(
                        profile.name.take(1),
                        color = Color.White,
                        style = BilliardTheme.typography.h1.asSingleLine().copy(fontWeight = FontWeight.Medium),
                    )
                }
            }
        }
        if (profile != null) {
            Row(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.NameTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = profile.name,
                    color = Color.White,
                    style = BilliardTheme.typography.subtitle500.asSingleLine(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The nickname and its 4dp gap appear only for a non-blank nickname, wrapped in
                // parentheses.
                if (profile.nickName.isNotBlank()) {
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = "(${profile.nickName})",
                        color = Color.White,
                        style = BilliardTheme.typography.caption.asSingleLine(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Text(
                profile.enName,
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.EnglishNameTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                color = Color.White.copy(alpha = 0.82f),
                style = BilliardTheme.typography.caption.asSingleLine(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.FlagTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // With a blank flag URL only the country text remains in the row.
                if (profile.flagUrl.isNotBlank()) {
                    AsyncImage(
                        model = profile.flagUrl,
                        contentDescription = null,
                        modifier = Modifier.size(PlayerProfileLayout.FlagWidth, PlayerProfileLayout.FlagHeight),
                        contentScale = ContentScale.Crop,
                    )
                }
                Text(
                    profile.country,
                    color = Color.White.copy(alpha = 0.82f),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        } else if (loading) {
            // The skeleton bar shows only while loading with no profile yet. With neither, the
            // text area stays empty.
            Box(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.NameTop + statusExtra)
                    .size(88.dp, 18.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(Color.White.copy(alpha = 0.18f)),
            )
        }
        // The badge is anchored top-end, like the action row, but placed at GradeTop so the two
        // stay stacked.
        if (playerStep != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = PlayerProfileLayout.GradeTop + statusExtra,
                        end = PlayerProfileLayout.pageHorizontalPadding,
                    )
                    .size(PlayerProfileLayout.GradeWidth, PlayerProfileLayout.GradeHeight)
                    .clip(RoundedCornerShape(PlayerProfileLayout.GradeRadius))
                    .border(
                        width = 0.5.dp,
                        color = Color.White.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(PlayerProfileLayout.GradeRadius),
                    ),
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_profile),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = DecimalFormat("#.##").format(playerStep),
                            color = Color.White,
                            style = BilliardTheme.typography.numberH1.asSingleLine()
                                .copy(fontSize = 32.sp, lineHeight = 32.sp * 0.8f),
                            maxLines = 1,
                        )
                        Text(
                            text = stepUnit,
                            color = Color.White,
                            style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                            maxLines = 1,
                        )
                    }
                    Text(
                        text = stepLabel,
                        color = Color.White,
                        style = BilliardTheme.typography.caption.asSingleLine(),
                        maxLines = 1,
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(
                    start = PlayerProfileLayout.pageHorizontalPadding,
                    end = PlayerProfileLayout.pageHorizontalPadding,
                    bottom = PlayerProfileLayout.StatsBottom,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .onGloballyPositioned {
                        // Guide hole: trims 16dp off the right edge and extends 4dp below.
                        val rect = it.guideHoleInWindow()
                        // coerceAtLeast keeps right no smaller than left, so a column narrower
                        // than 16dp yields a zero-width hole instead of an inverted rect.
                        onRankHole(
                            rect.copy(
                                right = (rect.right - with(density) { 16.dp.toPx() }).coerceAtLeast(rect.left),
                                bottom = rect.bottom + with(density) { 4.dp.toPx() },
                            )
                        )
                    }
                    .clickable(
                        role = Role.Button,
                        onClick = {
                            if (rankText != rankUnavailable) {
                                onBestRankClick()
                            }
                        },
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The number and source are drawn only when rankText is not the literal "--". The
                // column, its guide-hole report and its click handler stay in place either way.
                if (rankText != "--") {
                Text(
                    text = when {
                        rankText == rankUnavailable -> rankText
                        // Single-digit ranks are zero-padded, so 7 shows as "07" while 12 stays
                        // "12".
                        rankText.length == 1 -> "0$rankText"
                        else -> rankText
                    },
                    color = Color.White,
                    style = BilliardTheme.typography.numberH1
                        .copy(fontSize = 28.sp)
                        .asSingleLine(),
                    maxLines = 1,
                )
                // With no best rank, the history title stands in for the rank source.
                val rankSourceText = if (rankText == rankUnavailable) {
                    stringResource(R.string.data_player_rank_history_title)
                } else {
                    rankSource
                }
                BilliardMoreIcon(
                    text = rankSourceText,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = Color.White.copy(alpha = 0.6f),
                    modifier = Modifier
                        .size(6.dp, 10.dp)
                        .padding(bottom = 1.dp),
                )
                }
            }
            // IntrinsicSize.Max sizes this column to its widest child, so the caption and the cell
            // row share one width. The weighted rank column takes the remaining space.
            Column(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .width(IntrinsicSize.Max),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(PlayerProfileLayout.RecentGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Exactly five cells are always drawn. true maps to the win label and false to
                    // the loss label, missing indices show the placeholder, and results past the
                    // fifth are not shown.
                    repeat(5) { index ->
                        val resultText = recentResults.getOrNull(index)?.let { isWin ->
                            if (isWin) recentWin else recentLose
                        } ?: recentEmpty
                        Box(
                            modifier = Modifier
                                .size(PlayerProfileLayout.RecentCellSize)
                                .clip(RoundedCornerShape(PlayerProfileLayout.RecentCellRadius))
                                .background(Color.White.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = resultText,
                                color = Color.White,
                                style = BilliardTheme.typography.h2.asSingleLine().copy(fontWeight = FontWeight.Medium),
                                modifier = Modifier.offset(y = (-1.5).dp),
                                maxLines = 1,
                            )
                        }
                    }
                }
                Text(
                    text = stringResource(R.string.data_player_recent_five),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    maxLines = 1,
                )
            }
        }
    }
}
