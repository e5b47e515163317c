/*
 * Single one-off effect that asks the About Us screen to open the app market.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface AboutUsUiEffect : UiEffect {
    data object OpenAppMarket : AboutUsUiEffect
}
