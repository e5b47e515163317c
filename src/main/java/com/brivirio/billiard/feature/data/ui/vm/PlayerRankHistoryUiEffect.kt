/*
 * Declares the one-off UI effects for player rank history; going back is the only one.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface PlayerRankHistoryUiEffect : UiEffect {
    data object NavigateBack : PlayerRankHistoryUiEffect
}
