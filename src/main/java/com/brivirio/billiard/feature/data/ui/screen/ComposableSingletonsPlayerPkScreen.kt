/*
 * Renders preview states of the player PK screen without any view model. Two lambdas show the PK
 * content for each game type, and two show the player picker sheet, once with the full hot-player
 * list and once narrowed by a search query. Every state comes from PlayerPkPreviewData or is built
 * inline, and each onAction is a no-op, so none of the previews react to input.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiState

/** Preview content for the player PK screen and its player picker sheet. */
internal object ComposableSingletonsPlayerPkScreen {
    /**
     * Seeds the content with the Chinese eight-ball state.
     */
    @JvmField
    val lambda_1710938929: @Composable () -> Unit = {
        val state = PlayerPkPreviewData.state(PlayerGameType.ChineseEightBall)
        PlayerPkContent(
            state = state,
            onAction = {}
        )
    }

    /**
     * Uses the nine-ball state so the two game types can be compared side by side.
     */
    @JvmField
    val lambda_721538122: @Composable () -> Unit = {
        val state = PlayerPkPreviewData.state(PlayerGameType.ChineseNineBall)
        PlayerPkContent(
            state = state,
            onAction = {}
        )
    }

    /**
     * The full-size box painted with the theme surface gives the sheet an app-like background
     * instead of a transparent one.
     */
    @JvmField
    val lambda_531417419: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface)
        ) {
            val state = PlayerPkUiState(
                isPickerOpen = true,
                players = PlayerPkPreviewData.hotPlayers(),
                isPkEnabled = true
            )
            PkPlayerPickerSheet(
                state = state,
                onAction = {},
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    @JvmField
    val lambda_168471076: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface)
        ) {
            // searchQuery and the player list are set together here, filtering the list with the
            // same string as the query, because no search logic runs in a preview.
            val state = PlayerPkUiState(
                isPickerOpen = true,
                searchQuery = "赵",
                players = PlayerPkPreviewData.hotPlayers().filter { player ->
                    player.name.contains("赵")
                },
                isPkEnabled = true
            )
            PkPlayerPickerSheet(
                state = state,
                onAction = {},
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
