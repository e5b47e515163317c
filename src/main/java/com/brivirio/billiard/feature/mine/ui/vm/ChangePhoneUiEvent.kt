/*
 * Defines user actions for a phone-change screen: loading, editing phone and code, requesting an
 * SMS code, and confirming.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface ChangePhoneUiEvent : UiEvent {
    data object Load : ChangePhoneUiEvent
    data class PhoneChanged(val value: String) : ChangePhoneUiEvent
    data class CodeChanged(val value: String) : ChangePhoneUiEvent
    data object RequestSmsCode : ChangePhoneUiEvent
    data object Confirm : ChangePhoneUiEvent
}
