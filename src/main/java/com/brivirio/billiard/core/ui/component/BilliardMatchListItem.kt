package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import java.util.Locale

/**
 * The first matching branch wins, so the order decides text that names two platforms. Chinese
 * names are matched on the raw string and Latin names on the lowercased copy. Empty or
 * unrecognised text maps to Other.
 */
fun String.toBilliardMatchChannelKind(): BilliardMatchChannelKind {
    // Locale.ROOT keeps the match independent of the device locale. A Turkish locale, for example,
    // would lowercase "I" to a dotless "ı" and miss "tiktok" or "bilibili".
    val normalized = lowercase(Locale.ROOT)
    return when {
        "虎牙" in this || "huya" in normalized -> BilliardMatchChannelKind.Huya
        "咪咕" in this || "migu" in normalized -> BilliardMatchChannelKind.Migu
        "抖音" in this || "douyin" in normalized || "tiktok" in normalized -> BilliardMatchChannelKind.Douyin
        "b站" in normalized || "哔哩" in this || "bilibili" in normalized -> BilliardMatchChannelKind.Bilibili
        "快手" in this || "kuaishou" in normalized || "kwai" in normalized -> BilliardMatchChannelKind.Kuaishou
        "腾讯" in this || "tencent" in normalized -> BilliardMatchChannelKind.Tencent
        else -> BilliardMatchChannelKind.Other
    }
}

/**
 * Several kinds share one colour, and Other falls back to Red, the same as Tencent and Douyin.
 */
fun BilliardMatchChannelKind.toColorRole(): BilliardMatchChannelColorRole =
    when (this) {
        BilliardMatchChannelKind.Huya -> BilliardMatchChannelColorRole.Yellow
        BilliardMatchChannelKind.Kuaishou -> BilliardMatchChannelColorRole.Yellow
        BilliardMatchChannelKind.Migu -> BilliardMatchChannelColorRole.Blue
        BilliardMatchChannelKind.Bilibili -> BilliardMatchChannelColorRole.Green
        BilliardMatchChannelKind.Tencent -> BilliardMatchChannelColorRole.Red
        BilliardMatchChannelKind.Douyin -> BilliardMatchChannelColorRole.Red
        BilliardMatchChannelKind.Other -> BilliardMatchChannelColorRole.Red
    }

@Composable
fun BilliardMatchDateHeader(
    header: BilliardMatchDateHeaderUiModel,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
) {
    val relativeText =
        when (header.relativeDate) {
            BilliardMatchRelativeDate.Today -> stringResource(R.string.common_match_date_today)
            BilliardMatchRelativeDate.Yesterday -> stringResource(R.string.common_match_date_yesterday)
            BilliardMatchRelativeDate.Unknown -> stringResource(R.string.common_match_date_pending)
            BilliardMatchRelativeDate.None -> ""
        }
    // Blank parts are dropped so no double or trailing spaces appear. For example, "12", "" (None)
    // and "Tue" join to "12 Tue". If every part is blank, the label is "".
    val label =
        listOf(header.dateText, relativeText, header.weekDayText)
            .filter { it.isNotBlank() }
            .joinToString(" ")

    BilliardMatchDateHeader(
        label = label,
        modifier = modifier,
        variant = variant,
    )
}

@Composable
fun BilliardMatchDateHeader(
    label: String,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
) {
    // PlayerHistory draws a left-aligned header with an accent bar. Every other variant gets the
    // centred compact header.
    if (variant == BilliardMatchListItemVariant.PlayerHistory) {
        Row(
            modifier =
                modifier
                    .fillMaxWidth()
                    .height(PlayerHistoryLayout.monthHeaderHeight)
                    .background(BilliardTheme.colors.surface)
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier
                        .width(3.dp)
                        .height(14.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(BilliardPalette.color12B978),
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = label,
                color = Color.Black,
                maxLines = 1,
                style =
                    BilliardTheme.typography.subtitle2
                        .asSingleLine()
                        .copy(fontWeight = FontWeight.Medium),
            )
        }
    } else {
        Box(
            modifier =
                modifier
                    .fillMaxWidth()
                    .height(BilliardMatchListItemDefaults.dateHeaderHeight)
                    .background(
                        MatchItemPalette.dateHeaderBackground,
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                color = BilliardPalette.gray999,
                maxLines = 1,
                style = BilliardTheme.typography.caption.asSingleLine(),
            )
        }
    }
}
