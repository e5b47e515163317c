/*
 * Holds two composable lambdas for the player schedule view. One fills a BoxScope with
 * BilliardEmptyContent carrying the empty-schedule string. The other emits a 16dp spacer as a lazy
 * list item. Each is a val on a singleton object, so every use gets the same lambda instance.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R

/**
 * The backticks keep the dollar signs and leading underscores legal in identifiers, so callers
 * must spell these names exactly as written.
 */
object `ComposableSingletons$PlayerProfileScheduleKt` {
    // Empty-state content shown inside the pull-to-refresh box when there is no schedule.
    internal val `lambda$_1238052885`: @Composable BoxScope.() -> Unit = {
        BilliardEmptyContent(
            message = stringResource(R.string.data_player_schedule_empty),
            modifier = Modifier.fillMaxSize()
        )
    }

    // Full-width 16dp spacer item painted with the theme's onPrimary color.
    internal val `lambda$_933590729`: @Composable LazyItemScope.() -> Unit = {
            Spacer(
                modifier = Modifier
                .fillMaxWidth()
                .height(16.dp)
                .background(color = BilliardTheme.colors.onPrimary)
            )
        }
}
