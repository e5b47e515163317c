/*
 * Navigation effects for the mine screen: to auth, profile editing, or agreement and policy pages.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MineUiEffect : UiEffect {
    data object NavigateToAuth : MineUiEffect

    data object NavigateToEditProfile : MineUiEffect

    data object NavigateToAgreementPolicy : MineUiEffect
}
