/*
 * Defines the push UI's effects, of which opening an in-app page is the only one.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface InAppPushUiEffect : UiEffect {
    data class OpenPage(val page: InAppPage) : InAppPushUiEffect
}
