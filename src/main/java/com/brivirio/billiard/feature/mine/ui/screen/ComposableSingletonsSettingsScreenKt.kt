/*
 * Keeps ready-made composable lambdas for the settings screen: a top bar, a logout card and a
 * content preview with auto booking enabled. Their back and click callbacks are empty, so none of
 * them acts on input.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

internal object ComposableSingletonsSettingsScreenKt {
    internal val settingsTopBarTitle: @Composable () -> Unit = {
        BilliardTopBar(
            title = stringResource(R.string.mine_settings_title),
            onBack = { },
            dividerColor = BilliardTheme.colors.divider
        )
    }

    /**
     * The LazyItemScope receiver lets this serve directly as a lazy list item body. The spacer is
     * emitted before the card. The test tag lets UI tests find the logout row.
     */
    internal val logoutItem: @Composable LazyItemScope.() -> Unit = {
        SettingsPageSpacer()
        SettingsCenteredActionCard(
            text = stringResource(R.string.mine_settings_logout),
            testTag = "settings_row_logout",
            textColor = BilliardPalette.colorF42A42,
            onClick = { }
        )
    }

    internal val settingsContentPreview: @Composable () -> Unit = {
        SettingsContentPreview(
            autoBookingEnabled = true
        )
    }
}
