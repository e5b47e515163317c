package com.brivirio.billiard

import com.brivirio.billiard.startup.StartupGateState

/** 只有启动成功后才创建依赖启动结果的 ViewModel。 */
internal fun shouldCreateStartupBoundViewModels(startupGateState: StartupGateState): Boolean {
    return startupGateState is StartupGateState.Success
}

/**
 * 仅当最小展示时间已结束、启动成功且 Home 已就绪时返回 true；
 * 其余情况下不会调用 [isHomeReady]。
 */
internal fun resolveAppActivityOverlayVisibility(
    minimumLaunchDisplayCompleted: Boolean,
    startupGateState: StartupGateState,
    isHomeReady: () -> Boolean,
): Boolean {
    // && short-circuits, so isHomeReady runs only after the display time has ended and startup has
    // succeeded.
    return minimumLaunchDisplayCompleted &&
        startupGateState is StartupGateState.Success &&
        isHomeReady()
}
