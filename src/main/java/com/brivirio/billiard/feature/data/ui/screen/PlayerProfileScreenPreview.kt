/*
 * Renders the player profile screen for preview, using the shared data repository and a no-op
 * callback for every navigation and login action.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivirio.billiard.core.data.repository.RepositoryProvider

@Composable
fun PlayerProfileScreenPreview() {
    // What the preview shows depends on the data held by the repository that RepositoryProvider
    // supplies.
    val dataRepository = RepositoryProvider.dataRepository
    // Wrapping each callback in remember keeps the same empty lambda across recompositions.
    PlayerProfileScreen(
        playerId = "asjhaks",
        repository = dataRepository,
        null,
        onBack = remember { {} },
        onOpenMatch = remember { { _, _, _ -> } },
        onOpenNews = remember { { _ -> } },
        onOpenVideoPlayer = remember { { _, _ -> } },
        onOpenPlayerProfile = remember { { _ -> } },
        onRequestLogin = remember { { _ -> } },
    )
}
