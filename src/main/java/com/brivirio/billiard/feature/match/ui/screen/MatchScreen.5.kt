/*
 * Provides design-time preview content for the match screen. A preview entry point renders a
 * placeholder inside the app theme, and a helper builds sample match list items. Every sample card
 * is derived from one finished match through copy, so the cards differ only in id, status and the
 * commentary-row flag.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelKind
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * The name labels this preview in the IDE preview pane, and private visibility keeps the function
 * out of the module's API.
 */
@Preview(name = "赛程列表演示数据")
@Composable
private fun MatchScreenPreview() {
    // The placeholder is rendered inside BilliardTheme so that any theme values it reads come from
    // the app theme rather than from the defaults.
    BilliardTheme {
        MatchScreenPreviewPlaceholder()
    }
}

/**
 * Builds four cards with matchId "1" to "4", one each in the Finished and Live states and two in
 * Upcoming.
 */
private fun previewCards(): List<BilliardMatchListItemUiModel> {
        // The base card is a finished match with both channel-row flags false and two broadcast
        // channels, and every other card starts from it.
        val proxy =
        BilliardMatchListItemUiModel(
            matchId = "1",
            dateIso = "2026-05-21",
            dateDisplay = "2026-05-21 昨天 星期四",
            timeDisplay = "15:00",
            eventHeadlineText = "乔氏 · 大师赛分站 · 1/4 决赛",
            leftName = "李赫文",
            leftAvatarUrl = "",
            leftInitial = "李",
            rightName = "张磊",
            rightAvatarUrl = "",
            rightInitial = "张",
            scoreLeftText = "11-36",
            setScoreText = "13局7胜",
            status = MatchStatus.Finished,
            hasCommentaryChannelRow = false,
            hasVideoChannelRow = false,
            broadcastItems =
                listOf(
                    BilliardMatchChannelUiModel(text = "腾讯体育", channelKind = BilliardMatchChannelKind.Tencent),
                    BilliardMatchChannelUiModel(text = "抖音", channelKind = BilliardMatchChannelKind.Douyin),
                ),
        )
        // Card 3 restates hasCommentaryChannelRow = false, the same as the base, so of the two
        // Upcoming cards only card 4 has the flag set to true.
        return listOf(
        proxy,
        proxy.copy(matchId = "2", status = MatchStatus.Live),
        proxy.copy(
            matchId = "3",
            status = MatchStatus.Upcoming,
            hasCommentaryChannelRow = false,
        ),
        proxy.copy(
            matchId = "4",
            status = MatchStatus.Upcoming,
            hasCommentaryChannelRow = true,
        ),
        )
    }
