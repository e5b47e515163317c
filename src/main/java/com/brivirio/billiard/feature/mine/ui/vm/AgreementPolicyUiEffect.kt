/*
 * One-off effects for the agreement policy screen; only back navigation.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface AgreementPolicyUiEffect : UiEffect {
    data object NavigateBack : AgreementPolicyUiEffect
}
