/*
 * Four composable lambdas each render one fixed state of the PK screen or its player picker, built
 * from PlayerPkPreviewData. Two pass a PlayerPkContent state for one game type with an empty
 * callback. The other two wrap PkPlayerPickerSheet in a full-size Box painted with the theme
 * surface colour, so the sheet draws over a solid background.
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

// Shared composable lambdas used by the PK screen previews.
object `ComposableSingletons$PlayerPkScreenKt` {
    /**
     * The empty lambda ignores any callback the content raises.
     */
    internal val `lambda$_1710938929`: @Composable () -> Unit = {
        PlayerPkContent(PlayerPkPreviewData.state(PlayerGameType.ChineseEightBall), {})
    }

    /**
     * This matches the lambda above except for the ChineseNineBall game type.
     */
    internal val `lambda$721538122`: @Composable () -> Unit = {
        PlayerPkContent(PlayerPkPreviewData.state(PlayerGameType.ChineseNineBall), {})
    }

    internal val `lambda$531417419`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface)
        ) {
            // The picker opens with every hot player as a candidate and isHotPlayersLoaded set,
            // and fields not passed keep their PlayerPkUiState defaults.
            PkPlayerPickerSheet(
                PlayerPkUiState(
                    isPickerOpen = true,
                    pickerCandidates = PlayerPkPreviewData.hotPlayers(),
                    isHotPlayersLoaded = true
                ),
                {},
                Modifier.fillMaxSize()
            )
        }
    }

    internal val `lambda$168471076`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface)
        ) {
            // Picker showing only the hot players matching the search text.
            val matches = PlayerPkPreviewData.hotPlayers().filter { it.name.contains("赵") }
            // searchQuery uses the same text as the filter above, so the candidate list matches
            // the query shown.
            PkPlayerPickerSheet(
                PlayerPkUiState(
                    isPickerOpen = true,
                    searchQuery = "赵",
                    pickerCandidates = matches,
                    isHotPlayersLoaded = true
                ),
                {},
                Modifier.fillMaxSize()
            )
        }
    }
}
