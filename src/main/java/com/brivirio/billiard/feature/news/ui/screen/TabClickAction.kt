/*
 * Binds one tab to the shared click handler, giving it a no-argument callback that passes this
 * tab.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.VideoFeedTab

/**
 * Tab 点击回调：以当前 [tab] 调用 [onTabClick]。
 */
internal class TabClickAction(
    private val onTabClick: (VideoFeedTab) -> Unit,
    private val tab: VideoFeedTab,
) : () -> Unit {
    override fun invoke() = onTabClick(tab)
}
