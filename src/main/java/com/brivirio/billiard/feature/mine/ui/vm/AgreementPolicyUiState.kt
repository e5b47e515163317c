/*
 * Holds the selected tab plus all tabs opened so far, initially just that tab.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab

data class AgreementPolicyUiState(
    val selectedTab: AgreementPolicyTab,
    val visitedTabs: Set<AgreementPolicyTab> = setOf(selectedTab),
) : UiState
