/*
 * Bundles a loading flag, an optional AppError and ranking groups; the defaults describe an idle,
 * error-free, empty list.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError

data class RankingGroupListUiState(
    val loading: Boolean = false,
    val error: AppError? = null,
    val groups: List<RankingGroupUi> = emptyList()
)
