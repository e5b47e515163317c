/*
 * Builds the share bottom sheet and its default options. rememberDefaultShareOptions resolves four
 * localized labels and pairs each with a share type and an icon. ShareSheet lays the options out
 * in one evenly spaced row and reports a tap through onOptionSelected. The cancel row and
 * dismissing the sheet both call onDismiss. Selecting an option does not close the sheet here; the
 * caller decides that.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/** WeChat, Moments, copy link and browser, in that order. */
@Composable
fun rememberDefaultShareOptions(): List<ShareOption> {
    // The labels are resolved here because stringResource is composable and cannot run inside
    // remember's calculation lambda.
    val labels = listOf(
        stringResource(R.string.common_share_wechat),
        stringResource(R.string.common_share_moments),
        stringResource(R.string.common_share_copy_link),
        stringResource(R.string.common_share_browser),
    )
    // Keyed on the label list, which compares by content. The options are rebuilt only when a
    // string changes, for example after a locale switch.
    return remember(labels) {
        listOf(
            ShareOption(ShareType.WECHAT, R.drawable.ic_share_wechat, labels[0]),
            ShareOption(ShareType.MOMENTS, R.drawable.ic_share_moments, labels[1]),
            ShareOption(ShareType.COPY_LINK, R.drawable.ic_share_link, labels[2]),
            ShareOption(ShareType.BROWSER, R.drawable.ic_share_browser, labels[3]),
        )
    }
}

/** Bottom sheet with one tappable icon per share option and a cancel row. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareSheet(
    onDismiss: () -> Unit,
    onOptionSelected: (ShareOption) -> Unit,
    options: List<ShareOption> = rememberDefaultShareOptions(),
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = BilliardTheme.colors.surface) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = BilliardTheme.dimens.spacingLarge),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Adds one column per option, in list order. The test tag uses the enum name, e.g.
            // share_option_WECHAT. An empty list leaves the row empty, but the cancel row still
            // shows.
            options.forEach { option ->
                Column(
                    modifier = Modifier.testTag("share_option_${option.type.name}").clickable { onOptionSelected(option) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon has no content description; the label text beneath it names the
                    // option.
                    Image(painterResource(option.iconResId), contentDescription = null, modifier = Modifier.size(48.dp))
                    Text(option.label, color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.caption)
                }
            }
        }
        // clickable comes before padding, so the whole padded, full-width row is tappable. It
        // calls the same onDismiss as dismissing the sheet.
        Text(
            text = stringResource(R.string.common_cancel),
            modifier = Modifier.fillMaxWidth().clickable(onClick = onDismiss).padding(BilliardTheme.dimens.spacingLarge),
            color = BilliardTheme.colors.primaryText,
            style = BilliardTheme.typography.body1,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
    }
}
