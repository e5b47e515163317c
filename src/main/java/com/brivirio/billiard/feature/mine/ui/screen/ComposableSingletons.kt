/*
 * Holds ready-made composable content as fields of one object, so each piece of content is built
 * once and shared by whatever code references it. The LazyItemScope fields add vertical spacers
 * between lazy list items, and the no-argument fields render whole screens, a header or centered
 * labels. The screen fields pass fake repositories straight into mineScreen, and the header field
 * passes a fixed sample UserProfile with no-op callbacks. No field reads or writes shared state.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.FakeMineRepository
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

internal object ComposableSingletons {
    /**
     * Uses the extra-large spacing, while the other spacer fields use the large theme dimension.
     */
    internal val `lambda_-1532469224`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
    }
    /**
     * This field and the spacer fields at 29, 38 and 41 render the same large-height spacer but
     * stay separate values.
     */
    internal val lambda331747607: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }
    internal val lambda961958578: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }
    internal val lambda1371132878: @Composable () -> Unit = {
        mineScreen(FakeMineRepository(), FakeDataRepository())
    }
    /**
     * Differs from the previous field only in building FakeDataRepository with true instead of its
     * default constructor.
     */
    internal val `lambda_-858474049`: @Composable () -> Unit = {
        mineScreen(FakeMineRepository(), FakeDataRepository(true))
    }
    internal val lambda1720498793: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }
    internal val `lambda_-1118149269`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }
    /**
     * Bold single-line label colored from the fixed palette rather than the theme colors.
     */
    internal val `lambda_-122300575`: @Composable () -> Unit = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.mine_login_register),
                color = BilliardPalette.color12B978,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine()
            )
        }
    }
    /**
     * Empty content that emits nothing when invoked.
     */
    internal val `lambda_-1510679423`: @Composable () -> Unit = {
    }
    /**
     * Positional arguments are two flags, a sample profile whose last field is empty, and two
     * no-op callbacks.
     */
    internal val lambda992708527: @Composable () -> Unit = {
        MineHeader(
            false,
            true,
            UserProfile("1001", "\u53f0\u7403\u7231\u597d\u8005", "138****1234", ""),
            {},
            {}
        )
    }
    /**
     * Same label layout as the login text, but colored with the theme's onPrimary.
     */
    internal val `lambda_-1225598434`: @Composable () -> Unit = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.mine_invite_banner_button),
                color = BilliardTheme.colors.onPrimary,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine()
            )
        }
    }
}
