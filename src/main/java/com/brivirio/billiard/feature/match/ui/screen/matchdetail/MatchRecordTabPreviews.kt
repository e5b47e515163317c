/*
 * Shows MatchRecordPanel in a design preview with data built inline, covering several battle cards
 * in one render. The header detail comes from previewMatchDetailHeaderData with a finished status
 * and a 6 : 5 score. The loading, loaded and error arguments describe a finished load with no
 * error, so the groups are what the panel has to show, and both the retry and battle-click
 * callbacks do nothing. Two groups hold the battles: the first has two, the second one.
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
 * The preview is private and nothing in code calls it, only the preview tooling, so the
 * unused-member warning is suppressed. The 360dp width with showBackground gives a narrow-phone
 * frame on a plain background.
 */
@Preview(showBackground = true, widthDp = 360)
@Suppress("UnusedPrivateMember")
@Composable
private fun MatchRecordPanelPreview() {
    // The win flags on each battle are set by hand and not worked out from the scores, so they
    // have to be kept in step with the numbers: 6 against 7 shows the right side winning, 11
    // against 3 the left, and the third battle, still fetching at 0 : 0, shows neither.
    // statusLabel is also given apart from status, so the label text and the status value can be
    // changed separately. Battle ids 1 to 3 are distinct across both groups, and player ids 1 and
    // 2 name the two groups.
    BilliardTheme {
        // Preview covers a Live card, a Finished card with the left side winning, and an
        // InProgress card whose score is still being fetched.
        MatchRecordPanel(
            detail =
                previewMatchDetailHeaderData(
                    status = MatchStatus.Finished,
                    statusLabel = "已结束",
                    score = "6 : 5",
                ),
            loading = false,
            loaded = true,
            error = null,
            onRetry = {},
            groups =
                listOf(
                    MatchRecordGroupUiModel(
                        playerId = "1",
                        playerName = "张三",
                        battles =
                            listOf(
                                MatchRecordBattleUiModel(
                                    id = "1",
                                    timeText = "16:21",
                                    eventText = "59.球学子杯 (团A组) 决赛",
                                    leftName = "李四",
                                    leftAvatarUrl = null,
                                    rightName = "张三",
                                    rightAvatarUrl = null,
                                    leftScore = 6,
                                    rightScore = 7,
                                    fetchingScore = false,
                                    showLeftWin = false,
                                    showRightWin = true,
                                    status = MatchStatus.Live,
                                    statusLabel = "观看直播",
                                ),
                                MatchRecordBattleUiModel(
                                    id = "2",
                                    timeText = "16:21",
                                    eventText = "59.球学子杯 (团A组) 决赛",
                                    leftName = "张三",
                                    leftAvatarUrl = null,
                                    rightName = "李四",
                                    rightAvatarUrl = null,
                                    leftScore = 11,
                                    rightScore = 3,
                                    fetchingScore = false,
                                    showLeftWin = true,
                                    showRightWin = false,
                                    status = MatchStatus.Finished,
                                    statusLabel = "已结束",
                                ),
                            ),
                    ),
                    MatchRecordGroupUiModel(
                        playerId = "2",
                        playerName = "李四",
                        battles =
                            listOf(
                                MatchRecordBattleUiModel(
                                    id = "3",
                                    timeText = "16:21",
                                    eventText = "59.球学子杯 (团A组) 决赛",
                                    leftName = "李四",
                                    leftAvatarUrl = null,
                                    rightName = "张三",
                                    rightAvatarUrl = null,
                                    leftScore = 0,
                                    rightScore = 0,
                                    fetchingScore = true,
                                    showLeftWin = false,
                                    showRightWin = false,
                                    status = MatchStatus.InProgress,
                                    statusLabel = "直播中",
                                ),
                            ),
                    ),
                ),
            onBattleClick = {},
        )
    }
}
