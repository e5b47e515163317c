/*
 * Renders a match list row in its main variants and states as Android Studio previews, each at a
 * width of 360 dp and inside BilliardTheme. A single builder supplies fixed sample match data.
 * Each preview overrides only the fields that the state it shows depends on, then passes the
 * result to BilliardMatchListItem with a variant or the play-date flag.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme


/**
 * Only status, score text, saved flag, fetch flag, channels and the live flag vary between
 * previews, and every shown caller keeps the default id. The parameter reserved feeds isSaved and
 * fetchingScore feeds scoreFetchInProgress. Channels and hasLiveChannels are set separately, so
 * each preview that passes a channel also passes hasLive = true.
 */
private fun previewMatchItem(
    id: String = "1",
    status: MatchStatus = MatchStatus.Finished,
    scoreText: String = "200 - 200",
    reserved: Boolean = false,
    fetchingScore: Boolean = false,
    channels: List<BilliardMatchChannelUiModel> = emptyList(),
    hasLive: Boolean = false,
): BilliardMatchListItemUiModel = BilliardMatchListItemUiModel(
    id = id,
    playDateIso = "2026-09-03",
    playDateText = "2026/09/03",
    timeText = "19:30",
    matchTitle = "2026中式八球全国锦标赛",
    leftPlayerName = "张明远",
    leftSuffixText = "",
    leftPlayerId = "张",
    rightPlayerName = "李浩然",
    rightSuffixText = "",
    rightPlayerId = "李",
    scoreCenterText = scoreText,
    formatText = "抢9",
    status = status,
    scoreFetchInProgress = fetchingScore,
    isSaved = reserved,
    channels = channels,
    hasLiveChannels = hasLive,
)

@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemCompactFinished() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(scoreText = "200 - 200"),
            showPlayDateMeta = true,
        )
    }
}

/**
 * This combines the Live status, the score text "149-33" and one Tencent channel with
 * hasLiveChannels set to true.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemCompactLive() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(
                status = MatchStatus.Live,
                scoreText = "149-33",
                channels = listOf(
                    BilliardMatchChannelUiModel("QQ", BilliardMatchChannelKind.Tencent),
                ),
                hasLive = true,
            ),
            showPlayDateMeta = true,
        )
    }
}

/**
 * The NotStarted status uses "VS" in place of a score. Leaving out showPlayDateMeta lets the
 * component's own default apply.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemCompactUpcoming() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(
                status = MatchStatus.NotStarted,
                scoreText = "VS",
                channels = listOf(
                    BilliardMatchChannelUiModel("QQ", BilliardMatchChannelKind.Tencent),
                ),
                hasLive = true,
            ),
        )
    }
}

/**
 * Setting reserved = true makes isSaved true, so the Expanded variant shows a saved match.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemExpanded() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(reserved = true),
            variant = BilliardMatchListItemVariant.Expanded,
        )
    }
}

/**
 * The default finished item is used unchanged, so only the Search variant differs from the other
 * previews.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemSearch() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(),
            variant = BilliardMatchListItemVariant.Search,
        )
    }
}

/**
 * This also uses the default finished item, here shown in the PlayerHistory variant.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemPlayerHistory() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(),
            variant = BilliardMatchListItemVariant.PlayerHistory,
        )
    }
}

/**
 * The fetch flag is true while the score text keeps its default "200 - 200", which shows both at
 * once.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewMatchListItemFetchingScore() {
    BilliardTheme {
        BilliardMatchListItem(
            item = previewMatchItem(fetchingScore = true),
            showPlayDateMeta = true,
        )
    }
}
