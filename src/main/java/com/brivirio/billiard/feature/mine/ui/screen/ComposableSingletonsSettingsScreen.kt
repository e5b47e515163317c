/*
 * Keeps the settings screen's composable lambdas as fields of one object, so each is built once
 * and the same instance is reused. One draws the top bar with a no-op back action, one adds the
 * logout card, and one previews the content as signed in.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

internal object ComposableSingletonsSettingsScreen {
    internal val `lambda_1441315576`: @Composable () -> Unit = {
        BilliardTopBar(
            title = stringResource(R.string.mine_settings_title),
            onBack = {},
            dividerColor = BilliardTheme.colors.divider
        )
    }
    /**
     * The LazyItemScope receiver means this block can only run as an item of a lazy list; the test
     * tag lets UI tests find the logout row, whose click does nothing here.
     */
    internal val `lambda_1090724403`: @Composable LazyItemScope.() -> Unit = {
        SettingsPageSpacer()
        SettingsCenteredActionCard(
            text = stringResource(R.string.mine_settings_logout),
            onClick = {},
            testTag = "settings_row_logout",
            textColor = BilliardPalette.colorF42A42
        )
    }
    internal val `lambda_1759798600`: @Composable () -> Unit = {
        SettingsContentPreview(isAuthenticated = true)
    }
}
