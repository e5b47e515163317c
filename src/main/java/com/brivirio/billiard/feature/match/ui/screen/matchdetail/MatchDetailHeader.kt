/*
 * Draws the top header of a match detail screen from a nullable MatchDetail. MatchDetailHeader
 * layers its parts in one Box: a texture, a transparent top bar, two PlayerIdentity blocks, a
 * central ScoreAndStatus block and, at the bottom, either an UpcomingKickoffFooter or a
 * RefereeRow, depending on the match status. Every vertical position adds the status bar inset, so
 * the background runs behind the system bar while content sits below it. All taps are sent up
 * through callbacks, and the reservation, hidden-score and live states are read from the detail
 * and the score-reveal control rather than changed here.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.BorderStroke

import coil.compose.AsyncImage

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.component.BilliardMatchDetailTopBar
import com.brivirio.billiard.core.ui.component.formatPlayerStrengthScore
import com.brivirio.billiard.core.ui.component.HiddenMatchScoreIcon
import com.brivirio.billiard.core.ui.component.rememberHideEndedMatchScoreEnabled
import com.brivirio.billiard.core.ui.component.rememberMatchScoreRevealControl
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

/**
 * 比赛详情头部，显示顶部栏、双方选手、比分与状态，以及开赛时间或裁判信息。
 * 
 * @param title 比赛标题
 * @param detail 比赛详情数据
 * @param onBack 返回按钮点击回调
 * @param onPlayerClick 球员点击回调，传入球员ID
 * @param onWatchLive 查看直播点击回调
 * @param onWatchReplay 查看回放点击回调
 */
@Composable
fun MatchDetailHeader(
    title: String,
    detail: MatchDetail?,
    onBack: () -> Unit,
    onPlayerClick: (String) -> Unit,
    onWatchLive: () -> Unit,
    onWatchReplay: () -> Unit,
    onShareClick: () -> Unit = {},
    onReservedClick: () -> Unit = {}
) {
    // A null detail returns before any layout, so the header takes no space at all instead of
    // showing an empty frame.
    val currentDetail = detail ?: return
    // The top inset is added both to the box height and to every top offset below; with a 24dp
    // inset the box grows by 24dp and each player and score block moves down by the same 24dp, so
    // their spacing stays fixed.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Children of this Box are drawn in declaration order, so the texture is painted first and
    // every later child sits on top of it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchDetailHeaderLayout.matchDetailHeaderHeight + statusBarTop)
            .background(MatchDetailTokens.headerBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景图片
        Image(
            modifier = Modifier
                .fillMaxSize(),
            painter = painterResource(R.drawable.bg_match_detail_header),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            alpha = MatchDetailHeaderLayout.bgTextureAlpha
        )
        
        // The bar uses a transparent container and no divider so the header texture shows through,
        // and only its top padding takes the inset, because the Box itself starts at the very top
        // of the screen.
        BilliardMatchDetailTopBar(
            title = title,
            onBack = onBack,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = statusBarTop),
            containerColor = Color.Transparent,
            contentColor = BilliardTheme.colors.onPrimary,
            titleTextStyle = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
            showDivider = false,
            actions = {
                Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // 仅当状态为“未开始”时，显示预约按钮
                if (currentDetail.status == MatchStatus.Upcoming) {
                    // The reservation bell shows only for upcoming matches, and the reserved flag
                    // picks the filled or empty drawable; tapping only calls onReservedClick, so
                    // the icon changes only when the caller passes a new detail with a different
                    // reserved value.
                    Icon(
                        painter = painterResource(
                            if (currentDetail.reserved) com.brivirio.billiard.core.ui.R.drawable.ic_notification_true
                            else com.brivirio.billiard.core.ui.R.drawable.ic_notification_false
                        ),
                        contentDescription = stringResource(R.string.match_booking_content_description),
                        modifier = Modifier
                            .size(BilliardTheme.dimens.iconMedium)
                            .clickable { onReservedClick() },
                        tint = Color.Unspecified
                    )
                    // The gap sits inside the Upcoming branch, so for every other status the share
                    // icon has no leading space.
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
                }

                // 分享按钮
                Icon(
                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_share_24),
                    contentDescription = stringResource(R.string.match_detail_share),
                    modifier = Modifier
                        .size(BilliardTheme.dimens.iconMedium)
                        .clickable { onShareClick() },
                    tint = Color.Unspecified
                )
            }
        })
        
        // 左侧选手
        val playerClickHandler = remember(currentDetail, onPlayerClick) {
            { onPlayerClick(currentDetail.leftPlayer.playerId) }
        }
        // Each side's click lambda is remembered with detail and onPlayerClick as keys, so the
        // same instance is reused until one of them changes, and it always passes that side's
        // playerId.
        PlayerIdentity(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(
                    x = MatchDetailHeaderLayout.playerHorizontalInset,
                    y = MatchDetailHeaderLayout.playerTop + statusBarTop
                ),
            profile = currentDetail.leftPlayer,
            onClick = playerClickHandler
        )
        
        // 右侧选手
        val rightPlayerClickHandler = remember(currentDetail, onPlayerClick) {
            { onPlayerClick(currentDetail.rightPlayer.playerId) }
        }
        // The negative x offset mirrors the left block: from TopEnd alignment, a negative value
        // moves the right player inward by the same inset.
        PlayerIdentity(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(
                    x = -MatchDetailHeaderLayout.playerHorizontalInset,
                    y = MatchDetailHeaderLayout.playerTop + statusBarTop
                ),
            profile = currentDetail.rightPlayer,
            onClick = rightPlayerClickHandler
        )
        
        // 比分和状态
        ScoreAndStatus(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = MatchDetailHeaderLayout.scoreTop + statusBarTop),
            detail = currentDetail,
            onWatchLive = onWatchLive,
            onWatchReplay = onWatchReplay
        )
        
        // The bottom area has exactly two branches: upcoming matches show the kickoff time, and
        // every other status shows referee information when a referee is present.
        if (currentDetail.status == MatchStatus.Upcoming) {
            // The label is built from startTime, scheduleText and scheduleTime, and how those are
            // combined is left entirely to formatMatchKickoffLabel.
            val kickoffLabel = formatMatchKickoffLabel(
                startTime = currentDetail.startTime,
                scheduleText = currentDetail.scheduleText,
                scheduleTime = currentDetail.scheduleTime
            )
            // When the label's isBlank reports true, the footer is left out entirely, so no
            // divider appears with empty text under it.
            if (!kickoffLabel.isBlank()) {
                UpcomingKickoffFooter(
                    label = kickoffLabel,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        } else {
            // A referee that is null or only whitespace becomes null here; for example "  " hides
            // both the divider and the row.
            val referee = currentDetail.referee?.takeIf { it.isNotBlank() }
            if (referee != null) {
                // The bottom padding comes before height, so the box is the divider thickness plus
                // 47dp tall and the line is drawn 47dp above the header bottom; the horizontal
                // padding after height insets the gradient by spacingLarge on each side, and the
                // gradient fades from clear edges to kickoffDividerCenterAlpha in the middle.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(
                            bottom = 47.dp
                        )
                        .height(MatchDetailHeaderLayout.kickoffDividerThickness)
                        .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                        .background(
                            Brush.horizontalGradient(
                                0.0f to Color.White.copy(alpha = 0f),
                                0.5f to Color.White.copy(alpha = MatchDetailHeaderLayout.kickoffDividerCenterAlpha),
                                1.0f to Color.White.copy(alpha = 0f),
                            )
                        )
                )

                // The referee row sits 15dp above the bottom, below the divider line drawn just
                // before it.
                RefereeRow(
                    referee = referee,
                    refereeEnglishName = currentDetail.refereeEnglishName,
                    avatarUrl = currentDetail.refereeAvatarUrl,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(
                            bottom = 15.dp
                        )
                )
            }
        }
    }
}

/**
 * 选手身份信息块，包括头像、姓名、简称和实力分。
 */
@Composable
private fun PlayerIdentity(
    profile: MatchPlayerProfile,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The fixed block width gives both players the same footprint, so long names are cut with an
    // ellipsis instead of pushing toward the score.
    Column(
        modifier = modifier.width(MatchDetailHeaderLayout.playerBlockWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A blank avatarLabel falls back to the first character of the name; for example, a blank
        // label with the name "Lin" gives "L", and if both are empty the label stays empty.
        PlayerAvatar(
            avatarUrl = profile.avatarUrl,
            label = profile.avatarLabel.ifBlank { profile.name.take(1) },
            onClick = onClick
        )
        // The name sits in a full-width centered row, so a short name is centered under the
        // avatar.
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = BilliardTheme.dimens.spacingSmall),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // maxLines 1 with ellipsis keeps the name on one line within playerBlockWidth.
            Text(
                text = profile.name,
                color = MatchDetailTokens.onHeaderPrimary,
                style = BilliardTheme.typography.body2.asSingleLine(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The short name is shown only when it is not blank and is always uppercased, so "abc"
        // shows as "ABC".
        if (profile.shortName.isNotBlank()) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = profile.shortName.uppercase(),
                color = MatchDetailTokens.onHeaderSecondary,
                style = BilliardTheme.typography.caption.asSingleLine(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The strength chip appears only for a non-null score, and the number's text format comes
        // from formatPlayerStrengthScore.
        profile.strengthScore?.let { strengthScore ->
            Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
            // spacedBy puts spacingExtraSmall between every child, including the edge spacers, so
            // each side of the chip is padded by spacingExtraSmall4 plus spacingExtraSmall.
            Row(
                modifier = Modifier
                    .height(18.dp)
                    .background(
                        color = Color.White.copy(alpha = 0.08f),
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny)
                    ),
                 horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The leading and trailing spacers act as chip padding, because the Row here has
                // no padding modifier.
                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
                Text(
                    text = stringResource(R.string.strength),
                    color = Color.White,
                    style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The score text uses the numberH1 style fixed at 12sp, so it fits inside the 18dp
                // chip height.
                Text(
                    text = formatPlayerStrengthScore(strengthScore),
                    color = BilliardPalette.color12B978,
                    style = BilliardTheme.typography.numberH1.copy(fontSize = 12.sp).asSingleLine(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
            }
        }
    }
}

/**
 * 比分和比赛状态显示块。
 */
@Composable
private fun ScoreAndStatus(
    detail: MatchDetail,
    onWatchLive: () -> Unit,
    onWatchReplay: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Whether the score is still being fetched is decided by the status together with
    // detail.fetchingScore; while it is true, the VS image replaces the numbers.
    val shouldShowFetchingScore = detail.status.shouldShowFetchingScore(detail.fetchingScore)
    // The user setting for hiding ended-match scores is passed into the status check, and the
    // reveal control is keyed by match id, so hidden or revealed state belongs to one match.
    val hideEndedScoreEnabled = rememberHideEndedMatchScoreEnabled()
    val scoreRevealControl = rememberMatchScoreRevealControl(
        wouldHide = detail.status.shouldHideEndedScore(hideEndedScoreEnabled),
        matchId = detail.id
    )
    // The hidden flag is read once per composition, and both score slots use it, so they hide or
    // show together.
    val isScoreHidden = scoreRevealControl.hidden
    val blockWidth = MatchDetailHeaderLayout.scoreBlockWidth
    // The column has a fixed 120dp height and at least scoreBlockWidth width, which keeps the
    // status pill in the same place whether numbers or the VS image sit above it.
    Column(
        modifier = modifier
            .widthIn(min = blockWidth)
            .height(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 左右比分显示（仅在非未开始状态且非获取中时显示）
        if (detail.status != MatchStatus.Upcoming && !shouldShowFetchingScore) {
            // The numbers show only for statuses other than Upcoming when no fetch is in progress;
            // the whole row is a button that calls onReveal, and the control decides whether a tap
            // changes anything.
            Row(
                modifier = Modifier
                    .height(76.dp)
                    .clickable(
                        role = Role.Button,
                        onClick = scoreRevealControl.onReveal
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A hidden score is replaced by a 30dp box with an icon, which is narrower than
                // the 60dp text slot, so the row gets narrower while scores are hidden.
                if (isScoreHidden) {
                    Box(
                        modifier = Modifier.size(30.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        HiddenMatchScoreIcon(
                            size = 18.dp,
                            tint = BilliardTheme.colors.onPrimary
                        )
                    }
                } else {
                    // The left score is end-aligned and the right one is start-aligned, so both
                    // numbers sit close to the dash in the middle.
                    Text(
                        modifier = Modifier.width(60.dp),
                        text = detail.leftScore.toString(),
                        color = BilliardTheme.colors.onPrimary,
                        style = BilliardTheme.typography.numberH1.copy(fontSize = 32.sp).asSingleLine(),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // A 6dp by 2dp white bar serves as the dash between the two scores.
                Spacer(
                    modifier = Modifier
                        .width(6.dp)
                        .height(2.dp)
                        .background(Color.White)
                )
                // This branch mirrors the left slot so both sides hide under the same flag.
                if (isScoreHidden) {
                    Box(
                        modifier = Modifier.size(30.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        HiddenMatchScoreIcon(
                            size = 18.dp,
                            tint = BilliardTheme.colors.onPrimary
                        )
                    }
                } else {
                    // The right score is start-aligned within its 60dp slot, the mirror of the
                    // left score.
                    Text(
                        modifier = Modifier.width(60.dp),
                        text = detail.rightScore.toString(),
                        color = BilliardTheme.colors.onPrimary,
                        style = BilliardTheme.typography.numberH1.copy(fontSize = 32.sp).asSingleLine(),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        } else {
            // 显示VS图标
            Spacer(
                modifier = Modifier.height(9.dp)
            )
            // The VS image's width comes from its height at a 17:23 ratio; a vsHeight of 46dp
            // gives a width of 34dp.
            Image(
                modifier = Modifier
                    .height(MatchDetailHeaderLayout.vsHeight)
                    .aspectRatio(17f / 23f),
                painter = painterResource(R.drawable.ic_vs),
                contentDescription = stringResource(R.string.match_detail_vs),
                contentScale = ContentScale.Fit
            )
        }
        // The weighted spacer takes whatever height is left in the 120dp column, which pins the
        // status pill near the bottom, above the final 20dp spacer.
        Spacer(Modifier.weight(1f))
        // 状态对应字符串
        val statusConfig: MatchStatusUiConfig = when(detail.status) {
            // Because this when returns a value and has no else branch, it covers every
            // MatchStatus case, so adding a status requires a new branch here.
            MatchStatus.Upcoming -> {
                MatchStatusUiConfig(
                    text = stringResource(com.brivirio.billiard.core.ui.R.string.common_match_status_upcoming),
                    containerColor = Color(0xFFE0E0E0),
                    contentColor = BilliardPalette.gray666
                )
            }
            MatchStatus.Live -> {
                // A Live status splits on liveStarted: once started, it shows the error-colored
                // watch-live pill with the play icon; otherwise it uses the statusFinished
                // container with onSurface text.
                if (detail.liveStarted) {
                    MatchStatusUiConfig(
                        text = stringResource(R.string.match_detail_watch_live),
                        containerColor = BilliardTheme.colors.error,
                        contentColor = Color.White,
                        showLiveDecorations = true
                    )
                } else {
                    MatchStatusUiConfig(
                        text = stringResource(R.string.match_detail_status_live_finished),
                        containerColor = MatchDetailTokens.statusFinished,
                        contentColor = BilliardTheme.colors.onSurface
                    )
                }
            }
            // A finished match gets a gray pill with white text and no click action.
            MatchStatus.Finished -> {
                MatchStatusUiConfig(
                    text = stringResource(R.string.match_detail_status_finished),
                    containerColor = BilliardPalette.gray999,
                    contentColor = BilliardPalette.white
                )
            }
            // In progress uses the green palette color as the container, and the pill is not
            // clickable.
            MatchStatus.InProgress -> {
                MatchStatusUiConfig(
                    text = stringResource(R.string.match_detail_status_in_progress),
                    containerColor = BilliardPalette.color12B978,
                    contentColor = Color.White
                )
            }
            // Replay is the only configuration with a border: a transparent container outlined and
            // colored in green.
            MatchStatus.Replay -> {
                MatchStatusUiConfig(
                    text = stringResource(R.string.match_detail_watch_replay),
                    containerColor = Color.Transparent,
                    contentColor = BilliardPalette.color12B978,
                    borderColor = BilliardPalette.color12B978
                )
            }
        }

        // 点击事件
        val isStatusClickable = detail.status == MatchStatus.Live || detail.status == MatchStatus.Replay
        // Only Live and Replay enable the pill, but a Live match that has not started still calls
        // nothing when tapped, because onWatchLive runs only when liveStarted is true.
        val statusClickHandler: () -> Unit = remember(detail, onWatchLive, onWatchReplay) {
            {
                when (detail.status) {
                    MatchStatus.Live -> if (detail.liveStarted) onWatchLive()
                    MatchStatus.Replay -> onWatchReplay()
                    else -> Unit
                }
            }
        }

        // The clickable modifier is placed on the Surface, and a BorderStroke is built only when
        // the config has a borderColor.
        Surface(
            modifier = Modifier
                .height(MatchDetailHeaderLayout.statusHeight)
                .clickable(
                    enabled = isStatusClickable,
                    onClick = statusClickHandler
                ),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
            color = statusConfig.containerColor,
            border = statusConfig.borderColor?.let { BorderStroke(1.dp, it) }
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The pill label uses the caption style and takes its color from the selected
                // config.
                Text(
                    text = statusConfig.text,
                    color = statusConfig.contentColor,
                    style = BilliardTheme.typography.caption.asSingleLine()
                )
                // Only the started Live config sets showLiveDecorations, so the play icon appears
                // only in the watch-live pill.
                if (statusConfig.showLiveDecorations) {
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                    Image(
                        modifier = Modifier
                            .width(MatchDetailHeaderLayout.liveSignalWidth)
                            .height(MatchDetailHeaderLayout.liveSignalHeight),
                        painter = painterResource(R.drawable.ic_play),
                        contentDescription = null
                    )
                }
            }
        }
        // A fixed 20dp bottom gap sets how far the pill sits from the bottom of the 120dp column.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * 未开始比赛的底部开赛时间栏：渐变分隔线与日期、时间文字。
 */
@Composable
private fun UpcomingKickoffFooter(
    label: MatchKickoffLabel,
    modifier: Modifier = Modifier
) {
    // The footer is aligned to the header bottom by the caller, and this bottom padding lifts it
    // by spacingLarge.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = BilliardTheme.dimens.spacingLarge),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This is the same faded gradient divider used above the referee row, inset by
        // spacingLarge on each side.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(MatchDetailHeaderLayout.kickoffDividerThickness)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .background(
                    Brush.horizontalGradient(
                        0.0f to Color.White.copy(alpha = 0f),
                        0.5f to Color.White.copy(alpha = MatchDetailHeaderLayout.kickoffDividerCenterAlpha),
                        1.0f to Color.White.copy(alpha = 0f),
                    )
                )
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
        // The date span takes its font size from timeStyle (subtitle1) and the time span takes its
        // size from dateStyle (titleModule), while the Text's own base style is dateStyle.
        val timeStyle = BilliardTheme.typography.subtitle1
            .copy(fontWeight = FontWeight.Normal)
            .asSingleLine()
        val dateStyle = BilliardTheme.typography.titleModule
            .copy(fontWeight = FontWeight.Normal)
            .asSingleLine()
        val contentColor = MatchDetailTokens.onHeaderPrimary
        // Both parts go into one annotated string on a single line, so a long label is cut with an
        // ellipsis rather than wrapped.
        Text(
            text = buildAnnotatedString {
                // An empty part is skipped, and no separator is added between date and time, so
                // any spacing must already be in the strings.
                if (label.dateText.isNotEmpty()){
                    withStyle(
                        style = SpanStyle(
                            color = contentColor,
                            fontSize = timeStyle.fontSize,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(label.dateText)
                    }
                }


                // An empty time string adds nothing, so only the date is shown in that case.
                if (label.timeText.isNotEmpty()) {
                    withStyle(
                        style = SpanStyle(
                            color = contentColor,
                            fontSize = dateStyle.fontSize,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(label.timeText)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = contentColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = dateStyle
        )
    }
}

/**
 * 裁判信息显示行。
 */
@Composable
private fun RefereeRow(
    referee: String,
    refereeEnglishName: String,
    avatarUrl: String?,
    modifier: Modifier = Modifier
) {
    // The row has a fixed height, and its avatar gets the referee name as the fallback text; a
    // null avatarUrl becomes an empty string through orEmpty.
    Row(
        modifier = modifier
            .height(MatchDetailHeaderLayout.refereeHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //裁判头像
        BilliardAvatar(
            text = referee,
            size = MatchDetailHeaderLayout.refereeAvatarSize,
            containerColor = BilliardTheme.colors.divider,
            contentColor = BilliardTheme.colors.onSurface,
            avatarUrl = avatarUrl.orEmpty(),
            textStyle = BilliardTheme.typography.labelExtraSmall
        )

        // Every gap in this row uses the same spacingExtraSmall width.
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        //裁判名字
        Text(
            text = referee,
            color = MatchDetailTokens.onHeaderPrimary,
            style = BilliardTheme.typography.body2.asSingleLine()
        )

        // The English name is shown only when it is not blank, and it is clipped on one line
        // without wrapping, so an overlong name is cut off instead of growing the row.
        refereeEnglishName.takeIf { it.isNotBlank() }?.let { englishName ->
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = englishName,
                color = MatchDetailTokens.onHeaderSecondary,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
                style = BilliardTheme.typography.caption.asSingleLine()
            )
        }
        //裁判
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        // The badge has a fixed height with small rounded corners and sits after the names as the
        // last item in the row.
        Surface(
            modifier = Modifier
                .height(MatchDetailHeaderLayout.refereeBadgeHeight),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny),
            color = MatchDetailTokens.refereeBadgeBackground
        ) {
            // The badge text is a fixed literal written in code rather than a string resource, so
            // it does not change with the app's locale resources.
            Text(
                text = "裁判",
                modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingExtraSmall),
                color = BilliardPalette.white,
                style = BilliardTheme.typography.subtitle2.asSingleLine(),
                textAlign = TextAlign.Center
            )
        }
    }
}

// --- 子组件 ---

/**
 * 玩家头像组件，支持点击事件。
 * 
 * @param avatarUrl 头像URL
 * @param label 头像标签文字
 * @param onClick 点击回调
 */
@Composable
private fun PlayerAvatar(avatarUrl: String, label: String, onClick: () -> Unit) {
    // Clicks are enabled only when there is a URL or a label; if both are blank, the avatar is not
    // clickable, and the circular clip also bounds the clickable area.
    Box(
        modifier = Modifier
            .size(MatchDetailHeaderLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(BilliardTheme.colors.divider)
            .clickable(enabled = avatarUrl.isNotBlank() || label.isNotBlank(), onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The label is drawn first, so it shows through wherever the image has not been painted.
        Text(
            text = label,
            color = BilliardTheme.colors.onSurface,
            fontWeight = FontWeight.Bold,
            style = BilliardTheme.typography.h2
        )
        // The remote image loads only for a non-blank URL, fills the circle and is cropped to it,
        // covering the label once drawn.
        if (avatarUrl.isNotBlank()){
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
