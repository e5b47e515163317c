/*
 * Holds fixed lazy-list item lambdas for the live tab: a loading item, an empty-message item, a
 * loading-more item, and a no-op slot. Each item calls fillParentMaxHeight, which exists only on
 * LazyItemScope, so the items are typed as extensions of that scope.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R

/**
 * As a top-level val, this is one lambda instance that a lazy list can be given as an item; it
 * fills the list viewport's height.
 */
internal val matchLiveLoadingItem: @Composable (LazyItemScope.() -> Unit) = {
    BilliardLoadingContent(
        modifier = Modifier.fillParentMaxHeight(),
        backgroundColor = BilliardTheme.colors.surface,
    )
}

/**
 * The message is resolved from the feature's strings during composition, so it follows the current
 * locale.
 */
internal val matchLiveEmptyItem: @Composable (LazyItemScope.() -> Unit) = {
    BilliardEmptyContent(
        message = stringResource(R.string.match_detail_live_empty),
        modifier = Modifier.fillParentMaxHeight(),
        backgroundColor = BilliardTheme.colors.surface,
    )
}

/**
 * Same body as matchLiveLoadingItem, so a loading-more row also takes the full viewport height,
 * not a short footer.
 */
internal val matchLiveLoadingMoreItem: @Composable (LazyItemScope.() -> Unit) = {
    BilliardLoadingContent(
        modifier = Modifier.fillParentMaxHeight(),
        backgroundColor = BilliardTheme.colors.surface,
    )
}

// Renders nothing; used where a composable slot must be supplied.
internal val matchLiveEmptySlot: @Composable (() -> Unit) = {}
