/*
 * Immutable UiState for the account-management screen; a default instance starts loading, with no
 * error and nothing bound.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class AccountManagementUiState(
    val loading: Boolean = true,
    val error: AppError? = null,
    val mobile: String = "",
    val wechatBound: Boolean = false,
    val appleBound: Boolean = false,
    val deviceCount: Int = 0,
) : UiState {
    /**
     * Derived, not stored: a blank or whitespace-only mobile counts as no phone.
     */
    val hasBoundPhone: Boolean get() = mobile.isNotBlank()
}
