/*
 * Stores each tab's horizontal center, in the container's coordinates, in a shared map keyed by
 * tabKey, and writes only when both layouts are attached and the value moves.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

import com.brivirio.billiard.core.data.repository.VideoFeedTab

/**
 * Tab onGloballyPositioned 回调。
 *
 * 换算 tab 中心 X 坐标（容器局部坐标系）。
 *
 * # 数据流
 *
 * 1. 读 [tabsContainerCoordsState] 拿 tabs 容器当前 LayoutCoordinates
 * 2. 读当前 Box 的 LayoutCoordinates 算中心 X
 * 3. 跟 [tabCentersInContainerState] 已存值比对，差异 > 0.5px 才写回
 */
internal class TabCenterMeasurer(
    private val tab: VideoFeedTab,
    private val tabsContainerCoordsState: MutableState<LayoutCoordinates?>,
    private val tabCentersInContainerState: MutableState<Map<String, Float>>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(boxCoords: LayoutCoordinates) {
        val containerCoords = tabsContainerCoordsState.value
        if (containerCoords == null || !containerCoords.isAttached || !boxCoords.isAttached) {
            return
        }
        // A tab 80px wide whose left edge is at container x=100 gives a center of 140.
        val center =
            containerCoords
                .localPositionOf(
                    boxCoords,
                    Offset(x = boxCoords.size.width / 2f, y = 0f),
                ).x
        val known = tabCentersInContainerState.value[tab.tabKey]
        // A change of 0.5px or less, such as 140.3 against 140, leaves the map as it is. A larger
        // change assigns a new map with the updated entry.
        if (known == null || kotlin.math.abs(known - center) > 0.5f) {
            tabCentersInContainerState.value =
                tabCentersInContainerState.value + (tab.tabKey to center)
        }
    }
}
