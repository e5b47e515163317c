/*
 * Routes one-shot About Us UI effects to callbacks: each emitted OpenAppMarket effect invokes the
 * supplied onOpenAppMarket lambda.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.feature.mine.ui.vm.AboutUsUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class AboutUsEffectCollector(
    private val onOpenAppMarket: () -> Unit
) : FlowCollector<AboutUsUiEffect> {
    override suspend fun emit(value: AboutUsUiEffect) {
        when (value) {
            AboutUsUiEffect.OpenAppMarket -> onOpenAppMarket()
        }
    }
}
