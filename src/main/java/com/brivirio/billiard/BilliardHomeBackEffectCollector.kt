/*
 * Turns back-press effects into navigation, a toast or app exit. The callbacks are held in State
 * and read at each emit, so the newest lambda runs even if the collector was built earlier.
 */
package com.brivirio.billiard

import androidx.compose.runtime.State
import com.brivirio.billiard.core.common.ui.SystemToastService
import com.brivirio.billiard.ui.vm.MainBackUiEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * [MainBackUiEffect] 采集器
 */
class BilliardHomeBackEffectCollector(
    private val tabs: List<BottomTab>,
    private val latestNavigateToTabRoot: State<(BottomTab) -> Unit>,
    private val latestOnColdExitApp: State<() -> Unit>,
) : FlowCollector<MainBackUiEffect> {
    override suspend fun emit(value: MainBackUiEffect) {
        when (value) {
            MainBackUiEffect.ReturnToHome -> {
                // If no tab has the News destination, ReturnToHome does nothing.
                tabs.firstOrNull { it.destination == MainTabDestination.News }?.let {
                    latestNavigateToTabRoot.value(it)
                }
            }
            MainBackUiEffect.ShowExitHint -> {
                SystemToastService.show(R.string.home_press_again_to_exit)
            }
            MainBackUiEffect.ExitApp -> {
                latestOnColdExitApp.value()
            }
        }
    }
}
