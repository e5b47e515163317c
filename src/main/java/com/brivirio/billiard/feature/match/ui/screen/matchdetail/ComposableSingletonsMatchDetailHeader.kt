package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

// Shared composable lambdas for the match detail header and its previews.
internal object `ComposableSingletons$MatchDetailHeaderKt` {
    // Upcoming match with player names and a schedule.
    internal val `lambda$-582913175`: @Composable () -> Unit = {
        MatchDetailHeader(
            dateTitle = "21:30乔氏·大师赛分站",
            match = MatchDetail(
                matchId = "1",
                matchTitle = "Match Title",
                matchContent = "",
                dateDesc = "09-29 周二 14:00",
                timeDesc = "14:00",
                startAt = "2026-09-29 14:00:00",
                status = MatchStatus.Upcoming,
                leftPlayer = MatchPlayerProfile(
                    nickname = "赵汝亮",
                    englishName = "ZHAO RULIANG",
                    billiardLevel = 90.0,
                ),
                rightPlayer = MatchPlayerProfile(
                    nickname = "杨绍杰",
                    englishName = "YANG SHAOJIE",
                    billiardLevel = 99.0,
                ),
            ),
            onBackClick = {  },
            onChatClick = {  },
            onEditScoreClick = {  },
            onEditUpdateClick = {  },
        )
    }

    // Replay of a match with referee details and scores.
    internal val `lambda$-1680840411`: @Composable () -> Unit = {
        val dateTitle = stringResource(R.string.match_detail_title)
        MatchDetailHeader(
            dateTitle = dateTitle,
            match = MatchDetail(
                eventName = "Series Name",
                stageName = "Stage Name",
                roomName = "Venue Name",
                dateDesc = "Schedule Text",
                timeDesc = "Schedule Time",
                ruleDesc = "Race Format",
                remindDesc = "Update Notice",
                onTable = false,
                canStream = true,
                isReferee = false,
                refereeName = "Referee Name",
                refereeEnName = "Referee English Name",
                refereeUrl = "Referee Avatar URL",
                showStartBe = true,
                liveRoomId = "Chat Room ID",
                timGroupId = "TIM Group ID",
                frameScores = emptyList(),
                updates = emptyList(),
                highlights = emptyList(),
                replays = emptyList(),
                comments = emptyList(),
                relatedMatches = emptyList(),
                matchId = "1",
                matchTitle = "Match Title",
                matchContent = "Match Content",
                status = MatchStatus.Replay,
                leftPlayer = MatchPlayerProfile(),
                rightPlayer = MatchPlayerProfile(),
                scoreA = 888,
                scoreB = 888,
            ),
            onBackClick = {  },
            onChatClick = {  },
            onEditScoreClick = {  },
            onEditUpdateClick = {  },
        )
    }

    // Referee badge shown in the header.
    internal val `lambda$-1143552494`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingExtraSmall),
            contentAlignment = Alignment.Center,
        ) {
            // Two things hold the label to one line: maxLines = 1 and the asSingleLine variant of
            // the labelExtraSmall style. The centered Box adds extra-small padding on the left and
            // right, so the badge is as wide as the localized match_detail_referee_badge text plus
            // that padding. The text colour comes from MatchDetailTokens.onHeaderPrimary, the same
            // token object the header screen uses.
            Text(
                text = stringResource(R.string.match_detail_referee_badge),
                color = MatchDetailTokens.onHeaderPrimary,
                maxLines = 1,
                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
            )
        }
    }

    // Live match with referee details.
    internal val `lambda$581074311`: @Composable () -> Unit = {
        val dateTitle = stringResource(R.string.match_detail_title)
        MatchDetailHeader(
            dateTitle = dateTitle,
            match = MatchDetail(
                eventName = "Series Name",
                stageName = "Stage Name",
                roomName = "Venue Name",
                dateDesc = "Schedule Text",
                timeDesc = "Schedule Time",
                ruleDesc = "Race Format",
                remindDesc = "Update Notice",
                onTable = false,
                canStream = true,
                isReferee = false,
                refereeName = "Referee Name",
                refereeEnName = "Referee English Name",
                refereeUrl = "Referee Avatar URL",
                showStartBe = true,
                liveRoomId = "Chat Room ID",
                timGroupId = "TIM Group ID",
                frameScores = emptyList(),
                updates = emptyList(),
                highlights = emptyList(),
                replays = emptyList(),
                comments = emptyList(),
                relatedMatches = emptyList(),
                matchId = "1",
                matchTitle = "Match Title",
                matchContent = "Match Content",
                status = MatchStatus.Live,
                leftPlayer = MatchPlayerProfile(),
                rightPlayer = MatchPlayerProfile(),
            ),
            onBackClick = {  },
            onChatClick = {  },
            onEditScoreClick = {  },
            onEditUpdateClick = {  },
        )
    }
}
