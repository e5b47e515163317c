package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

@Composable
fun HelpContactSection(
    info: HelpContactInfo,
    modifier: Modifier = Modifier,
) {
    // A null display drops the whole hotline line, spacer included; hours are added only when
    // present.
    val display = helpHotlineDisplayOrNull(info.hotline, info.serviceHours)
    // ifBlank also treats whitespace-only email as missing. Unlike the hotline, a non-blank email
    // is shown untrimmed.
    val emailDisplay = info.email.ifBlank { stringResource(R.string.mine_help_contact_email_fallback) }
    // The section has a fixed height, so its content must fit inside contactHeight.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.contactHeight)
            .background(BilliardTheme.colors.surface),
    ) {
        // weight(1f) makes the inner column take the outer column's fixed height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    start = HelpCenterLayout.contentHorizontalPadding,
                    top = HelpCenterLayout.contactTopPadding,
                    end = HelpCenterLayout.contentHorizontalPadding,
                ),
        ) {
            Text(
                text = stringResource(R.string.mine_help_contact_title),
                style = BilliardTheme.typography.subtitle1,
                color = BilliardTheme.colors.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            if (display != null) {
                HelpContactLine(
                    title = stringResource(R.string.mine_help_contact_hotline),
                    content = display.serviceHours?.let { hours ->
                        stringResource(
                            R.string.mine_help_contact_hotline_with_hours,
                            display.hotline,
                            hours,
                        )
                    } ?: display.hotline,
                )
                // This spacer sits inside the if so no gap is left when the hotline is hidden.
                Spacer(Modifier.height(12.dp))
            }
            HelpContactLine(
                title = stringResource(R.string.mine_help_contact_email),
                content = emailDisplay,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.mine_help_contact_desc),
                style = BilliardTheme.typography.body1.asSingleLine(),
                color = HelpCenterLayout.searchHintColor,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Bottom spacing comes from a Spacer because the padding above sets only start, top
            // and end.
            Spacer(Modifier.height(HelpCenterLayout.contactBottomPadding))
        }
    }
}

@Composable
private fun HelpContactLine(
    title: String,
    content: String,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.searchHintColor,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = content,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.contactMutedColor,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Returns null when the hotline is blank; blank service hours become null. */
fun helpHotlineDisplayOrNull(
    hotline: String,
    serviceHours: String,
): HelpHotlineDisplay? {
    // Trim before the emptiness check so a whitespace-only hotline counts as blank; " 400 "
    // becomes "400", while "   " returns null.
    val trimmedHotline = hotline.trim()
    if (trimmedHotline.isEmpty()) return null
    // Blank hours become null so the caller shows the hotline alone instead of formatting it with
    // empty hours.
    val trimmedHours = serviceHours.trim()
    return HelpHotlineDisplay(
        hotline = trimmedHotline,
        serviceHours = trimmedHours.ifEmpty { null },
    )
}

@Preview
@Composable
private fun PreviewHelpHeroWithCategories() {
    BilliardTheme {
    }
}
