/*
 * Keeps one composable lambda that renders PlayerProfileScreen with a fixed player id, the
 * repository from RepositoryProvider and a null third argument, while every callback, including
 * onRequireLogin, does nothing.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable

import com.brivirio.billiard.core.data.repository.RepositoryProvider

/**
 * Each time the lambda runs, it asks RepositoryProvider for the repository again inside
 * composition.
 */
object `ComposableSingletons$PlayerProfileScreenKt` {
    // Player profile screen wired with no-op callbacks.
    internal val `lambda$_487626322`: @Composable () -> Unit = {
            val dataRepository = RepositoryProvider.getDataRepository()
            PlayerProfileScreen(
                "asjhaks",
                dataRepository,
                null,
                { },
                { _: String, _: Boolean, _: Boolean

                    ->

                },
                { newsId: String -> },
                { contentId: String, playerName: String -> },
                { targetPlayerId: String -> },
                onRequireLogin = { action: () -> Unit -> }
            )
    }
}
