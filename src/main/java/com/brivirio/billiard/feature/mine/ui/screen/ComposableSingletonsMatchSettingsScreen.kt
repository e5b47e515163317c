/*
 * Holds one preview lambda that renders MatchSettingsContent with a true flag and two no-op
 * callbacks, built once as a field of a singleton object.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by MatchSettingsScreen.kt.
 */
internal object ComposableSingletonsMatchSettingsScreen {
    internal val matchSettingsContentPreview: @Composable () -> Unit = {
        MatchSettingsContent(
            true,
            {},
            {},
        )
    }
}
