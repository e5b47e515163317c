/*
 * Sends each view-model effect to the current host and silently drops the effect when currentHost
 * returns null, so no page opens without a host.
 */
package com.brivirio.billiard.ui

import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.ui.vm.InAppPushUiEffect

class InAppPushEffectRouter<T>(
    private val currentHost: () -> T?,
    private val openPage: (T, InAppPage) -> Unit
) {
    fun route(effect: InAppPushUiEffect) {
        val host = currentHost() ?: return
        when (effect) {
            is InAppPushUiEffect.OpenPage -> openPage(host, effect.page)
        }
    }
}
