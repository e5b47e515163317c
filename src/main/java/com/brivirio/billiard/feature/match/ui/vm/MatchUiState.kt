/*
 * Immutable snapshot of the match screen state, combining the tab and platform filter, dated
 * sections, group expansion sets, loading and error flags, and the ids of reservations being
 * submitted.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * Defaults describe the state before anything loads: All tab, no platforms or sections, nothing
 * loading and no errors. Earlier and later each keep their own loading flag, end flag and error,
 * so both directions are tracked independently.
 */
data class MatchUiState(
    val selectedTab: MatchTab = MatchTab.All,
    val platforms: List<EventPlatform> = emptyList(),
    val selectedPlatformIndex: Int = 0,
    val isPlatformFilterVisible: Boolean = false,
    val sections: List<MatchDateSectionUi> = emptyList(),
    val expandedGroupKeys: Set<String> = emptySet(),
    val forceUnfoldedGroupKeys: Set<String> = emptySet(),
    val isInitialLoading: Boolean = false,
    val initialError: AppError? = null,
    val hasLoaded: Boolean = false,
    val isLoadingEarlier: Boolean = false,
    val isLoadingLater: Boolean = false,
    val isEarlierEndReached: Boolean = false,
    val isLaterEndReached: Boolean = false,
    val earlierError: AppError? = null,
    val laterError: AppError? = null,
    val isRefreshing: Boolean = false,
    val reservationSubmittingIds: Set<String> = emptySet(),
) : UiState
