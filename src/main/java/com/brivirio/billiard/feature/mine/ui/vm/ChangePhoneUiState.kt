/*
 * Holds the bind-or-change-phone form, with the SMS cooldown and in-flight flags that decide when
 * confirming is allowed.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class ChangePhoneUiState(
    val hasBoundPhone: Boolean = false,
    val currentMobile: String = "",
    val phone: String = "",
    val code: String = "",
    val countdownSec: Int = 0,
    val smsSending: Boolean = false,
    val submitting: Boolean = false,
) : UiState {
    /**
     * True only for an 11-digit number starting with 1, a code of four or more digits and no
     * submit in progress.
     */
    val confirmEnabled: Boolean
        get() = phone.trim().matches(MOBILE_REGEX) && code.trim().length >= 4 && !submitting
}
