/*
 * Shows a centred row with a spinner and a caption. The row expands open when visible is true and
 * collapses when it is false. The animated wrapper only delegates to the public content
 * composable, which callers can also place directly without the animation. Sizes, colours and
 * typography all come from BilliardTheme.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 仅用于 Pull-to-Refresh 下拉区域顶部的加载提示。
 */
@Composable
fun BilliardRefreshLoadingIndicator(
    visible: Boolean,
) {
    // Expanding from and shrinking towards Top means the clip grows downward from the top edge and
    // retracts back up to it, instead of the row appearing from its middle or bottom.
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(
            expandFrom = Alignment.Top,
        ),
        exit = shrinkVertically(
            shrinkTowards = Alignment.Top,
        ),
    ) {
        BilliardRefreshLoadingContent()
    }
}

@Composable
fun BilliardRefreshLoadingContent() {
    // The string is read once and used both as the visible caption and as the row's accessibility
    // description.
    val loadingDescription = stringResource(R.string.common_pull_loading)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = BilliardTheme.dimens.spacingMedium,
            )
            .semantics {
                contentDescription = loadingDescription
            },
        horizontalArrangement = Arrangement.spacedBy(
            space = BilliardTheme.dimens.spacingSmall,
            alignment = Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner is indeterminate because no progress value is passed. Its stroke width
        // reuses the theme's tiny spacing value.
        CircularProgressIndicator(
            modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
            color = BilliardTheme.colors.primary,
            strokeWidth = BilliardTheme.dimens.spacingTiny,
        )
        Text(
            text = loadingDescription,
            style = BilliardTheme.typography.caption,
            color = BilliardTheme.colors.secondaryText,
        )
    }
}
