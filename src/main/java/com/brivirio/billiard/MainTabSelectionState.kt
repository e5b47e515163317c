/*
 * Holds the current bottom tab in an AtomicReference, starting at News. MainActivity saves it into
 * and restores it from instance state.
 */
package com.brivirio.billiard

import java.util.concurrent.atomic.AtomicReference

/**
 * 底部主导航选中态的线程安全镜像。
 */
internal object MainTabSelectionState {
    private val selectedTab = AtomicReference(MainTabDestination.News)

    fun current(): MainTabDestination = selectedTab.get()

    fun update(destination: MainTabDestination) {
        selectedTab.set(destination)
    }
}
