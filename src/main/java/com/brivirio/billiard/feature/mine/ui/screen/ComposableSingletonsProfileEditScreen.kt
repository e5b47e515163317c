/*
 * Supplies composable lambdas for the profile editing screen: a title for choosing an avatar
 * source, a cancel label, and a rotate icon for avatar cropping. Colors, typography and sizes all
 * come from BilliardTheme, so these pieces follow theme changes without edits here. Each lambda is
 * a val on a singleton object, so it is built once and reused by every caller.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.RotateRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

/**
 * Composable lambdas used by ProfileEditScreen.kt.
 */
internal object ComposableSingletonsProfileEditScreen {
    /**
     * Padding is large on the start, top and end but small on the bottom, which keeps the title
     * close to the content placed below it.
     */
    internal val avatarSourceTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.mine_profile_edit_avatar_source_title),
            modifier = Modifier.padding(
                start = BilliardTheme.dimens.spacingLarge,
                top = BilliardTheme.dimens.spacingLarge,
                end = BilliardTheme.dimens.spacingLarge,
                bottom = BilliardTheme.dimens.spacingSmall,
            ),
            color = BilliardTheme.colors.primaryText,
            style = BilliardTheme.typography.subtitle500,
        )
    }
    /**
     * The RowScope receiver lets this fill slots that expect row content, such as button content,
     * but it cannot be passed where a plain no-receiver composable is expected.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel),
            color = BilliardTheme.colors.primary,
            style = BilliardTheme.typography.body1,
        )
    }
    /**
     * The onPrimary tint gives contrast on primary-colored backgrounds, and the description lets
     * screen readers announce the rotate action.
     */
    internal val rotateIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.RotateRight,
            contentDescription = stringResource(R.string.mine_profile_edit_avatar_crop_rotate),
            modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
            tint = BilliardTheme.colors.onPrimary,
        )
    }
}
