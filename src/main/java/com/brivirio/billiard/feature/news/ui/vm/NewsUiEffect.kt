/*
 * A closed set of news UI effects that a `when` can match exhaustively: opening a page or player
 * profile, vibrating on reservation success, showing a subscribe hint dialog, or showing a toast
 * built from a string resource ID with an optional override string.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface NewsUiEffect : UiEffect {
    data class OpenPage(val request: PageOpenRequest) : NewsUiEffect

    data class OpenPlayerProfile(val playerId: String) : NewsUiEffect

    data object VibrateReservationSuccess : NewsUiEffect

    data object ShowSubscribeHintDialog : NewsUiEffect

    data class ShowToast(
        @StringRes val messageResId: Int,
        val messageOverride: String? = null
    ) : NewsUiEffect
}
