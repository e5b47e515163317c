/*
 * Keeps one shared lazy-list item lambda for the tournament list content that inserts a vertical
 * gap.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Shared composable lambdas used by TournamentListContent.
internal object `ComposableSingletons$TournamentListContentKt` {
    /**
     * The gap height is the theme's small spacing, read from BilliardTheme.dimens.
     */
    internal val `lambda$_443828831`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
    }
}
