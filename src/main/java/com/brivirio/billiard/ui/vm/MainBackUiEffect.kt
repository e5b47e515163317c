/*
 * Back-press outcomes that MainBackViewModel emits once each: exit the app, return to the home
 * tab, or show the exit hint.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MainBackUiEffect : UiEffect {
    data object ExitApp : MainBackUiEffect

    data object ReturnToHome : MainBackUiEffect

    data object ShowExitHint : MainBackUiEffect
}
