/*
 * Supplies one fixed row for the search results lazy list: a full-width spacer placed between
 * sections.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Height and fill come from SearchResultLayout and the theme.
 */
internal val searchResultSectionGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(SearchResultLayout.sectionGapHeight)
            .background(BilliardTheme.colors.background)
    )
}
