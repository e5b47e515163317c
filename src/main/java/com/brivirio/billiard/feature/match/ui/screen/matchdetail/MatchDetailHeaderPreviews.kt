/*
 * Renders MatchDetailHeader in three design previews, one for each MatchDetailMock demo: upcoming,
 * finished and live. All three use the same title, the same 412dp width and the same background
 * setting, and pass empty lambdas for back, player, live and replay, so only the detail argument
 * differs between them. Each header is wrapped in BilliardTheme and then in a Column holding just
 * that header.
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

// --- 预览函数 ---

/**
 * 比赛详情头部预览，未开始状态。
 */
@Preview(widthDp = 412, backgroundColor = 0x12333333)
@Composable
fun MatchDetailHeaderUpcomingPreview() {
    // Shows the upcoming demo. To preview another unstarted case, change the MatchDetailMock call;
    // the callbacks do nothing here and play no part in what is drawn.
    BilliardTheme {
        // A Column with one child adds no spacing or arrangement, so the preview shows the header
        // at its own measured height.
        Column {
            /** 未来 */
            MatchDetailHeader(
                title = "第七届示例杯台球争霸赛",
                detail = MatchDetailMock.upcomingDemo(),
                onBack = {}, onPlayerClick = {},
                onWatchLive = {}, onWatchReplay = {})
        }
    }
}

/**
 * MatchDetailHeader组件通用预览。
 */
@Preview(widthDp = 412, backgroundColor = 0x12333333)
@Composable
fun MatchDetailHeaderPreview() {
    // Despite its generic name, this preview is fixed to the finished demo.
    BilliardTheme {
        // Same single-child Column as the upcoming preview, so any layout difference between the
        // two comes only from the detail data.
        Column {
            /** 已结束 */
            MatchDetailHeader(
                title = "第七届示例杯台球争霸赛",
                detail = MatchDetailMock.finishedDemo(),
                onBack = {}, onPlayerClick = {},
                onWatchLive = {}, onWatchReplay = {})
        }
    }
}

/**
 * MatchDetailHeader比分状态预览。
 */
@Preview(widthDp = 412, backgroundColor = 0x12333333)
@Composable
fun MatchDetailHeaderPreview2() {
    // This one is fixed to the live demo, whatever its name or doc comment suggests.
    BilliardTheme {
        // With identical title and callbacks in all three previews, switching between them
        // compares the header's handling of the three match states side by side.
        Column {
            /** 直播 */
            MatchDetailHeader(
                title = "第七届示例杯台球争霸赛",
                detail = MatchDetailMock.liveDemo(),
                onBack = {}, onPlayerClick = {},
                onWatchLive = {}, onWatchReplay = {}
            )
        }
    }
}
