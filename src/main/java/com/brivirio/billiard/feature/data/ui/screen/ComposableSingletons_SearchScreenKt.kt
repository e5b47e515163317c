/*
 * Holds fixed composable lambdas for the search screen as fields of one object, so each is built
 * once and the same instance is reused. The first three take a LazyItemScope receiver and serve as
 * lazy list item content; the last is a plain composable with hard-coded arguments.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.SearchHistoryUi

// Shared composable lambdas used by SearchScreen.
internal object `ComposableSingletons$SearchScreenKt` {
    /**
     * All three paddings come from BilliardTheme dimensions rather than fixed dp values, so the
     * title spacing follows the theme.
     */
    internal val `lambda$1574547354`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.data_search_recommended_news), Modifier.padding(
            start = BilliardTheme.dimens.spacingLarge,
            top = BilliardTheme.dimens.spacingLarge20,
            bottom = BilliardTheme.dimens.spacingExtraSmall
        ))
    }

    /**
     * The loading content gets a fixed 220.dp height inside its list item.
     */
    internal val `lambda$980078555`: @Composable LazyItemScope.() -> Unit = {
        BilliardLoadingContent(Modifier.height(220.dp))
    }

    internal val `lambda$487338979`: @Composable LazyItemScope.() -> Unit = {
        SearchEmptyText(stringResource(R.string.data_search_recommendations_empty))
    }

    /**
     * Passes three fixed SearchHistoryUi entries, true, and three empty lambdas, so it needs no
     * outside state.
     */
    internal val `lambda$_629719443`: @Composable () -> Unit = { SearchHistorySection(
        listOf(SearchHistoryUi("1", "history1"), SearchHistoryUi("2", "history2"), SearchHistoryUi("3", "history3")),
        true,
        {},
        {},
        {}
        ) }
}
