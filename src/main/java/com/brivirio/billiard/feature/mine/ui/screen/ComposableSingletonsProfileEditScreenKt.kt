/*
 * Holds three composable lambdas for the profile edit screen as object-level values, so each is
 * created once and the same instance is reused wherever it is passed as slot content. Strings and
 * theme values are read only when a lambda runs inside composition, because stringResource and
 * BilliardTheme need a composition context. The lambdas supply a header text, a cancel label and a
 * rotate icon.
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

internal object ComposableSingletonsProfileEditScreenKt {
    /**
     * Start, top and end padding use the large spacing, while the bottom uses only the small
     * spacing.
     */
    internal val avatarSourceTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.mine_profile_edit_avatar_source_title),
            modifier = Modifier.padding(
                start = BilliardTheme.dimens.spacingLarge,
                top = BilliardTheme.dimens.spacingLarge,
                end = BilliardTheme.dimens.spacingLarge,
                bottom = BilliardTheme.dimens.spacingSmall
            ),
            color = BilliardTheme.colors.primaryText,
            style = BilliardTheme.typography.subtitle500
        )
    }

    /**
     * Declared as a RowScope extension so it fits slots that provide a RowScope receiver, such as
     * button content.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel),
            color = BilliardTheme.colors.primary,
            style = BilliardTheme.typography.body1
        )
    }

    /**
     * The icon is tinted with onPrimary, the theme colour set against primary, and its content
     * description gives screen readers the rotate label.
     */
    internal val rotateRightIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.RotateRight,
            contentDescription = stringResource(R.string.mine_profile_edit_avatar_crop_rotate),
            modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
            tint = BilliardTheme.colors.onPrimary
        )
    }
}
