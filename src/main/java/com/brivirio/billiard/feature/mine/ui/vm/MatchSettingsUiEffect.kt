/*
 * One-shot effect type for the match settings screen's MviViewModel.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MatchSettingsUiEffect : UiEffect
