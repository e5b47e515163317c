/*
 * Renders one tab of a lazy tab bar and records its horizontal center, measured in the tab
 * container's space, in a shared map keyed by tab key. The caller keeps the container's
 * coordinates in tabsContainerCoordinates. Until those are set and attached, no center is
 * recorded. Clicks go to onTabClick, and the tab whose key equals activeTabKey is drawn bold.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * 顶部 Tab 栏单项渲染
 */
private class VideoFeedTabItem(
    private val items: List<VideoFeedTab>,
    private val activeTabKey: String?,
    private val onTabClick: (VideoFeedTab) -> Unit,
    private val tabsContainerCoordinates: androidx.compose.runtime.MutableState<androidx.compose.ui.layout.LayoutCoordinates?>,
    private val tabCenterInContainer: androidx.compose.runtime.MutableState<Map<String, Float>>
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index must lie within items.
        val tab = items[index]
        val active = tab.tabKey == activeTabKey
        
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .clickable { onTabClick(tab) }
                .onGloballyPositioned(remember(tab) {
                    { coordinates: LayoutCoordinates ->
                        // 记录 Tab 中心点在容器内的横坐标
                        val container = tabsContainerCoordinates.value
                        if (container != null && container.isAttached && coordinates.isAttached) {
                            // The center is the tab's left edge in container space plus half its
                            // width; for example, left 120 and width 80 give 200. A new map is
                            // assigned, replacing any earlier entry for the same key, so readers
                            // of the state see the change.
                            val left = container.localPositionOf(coordinates, Offset.Zero).x
                            tabCenterInContainer.value =
                                tabCenterInContainer.value + (tab.tabKey to left + coordinates.size.width / 2f)
                        }
                    }
                }),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = tab.tabName,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = BilliardTheme.typography.subtitle700.copy(
                    fontWeight = if (active) FontWeight.Bold else FontWeight.Normal
                ).asSingleLine()
            )
        }
    }
}
