package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.MineRepository

/**
 * Types absent here are hidden; list position is render order.
 */
private val mineEntryOrder = listOf(
    MineEntryType.Feedback,
    MineEntryType.Help,
    MineEntryType.Agreement,
    MineEntryType.About,
    MineEntryType.Settings
)

/**
 * isLogin follows the cached profile, not the auth flag; authenticated with no cached profile
 * starts in profileLoading.
 */
internal fun createInitialState(repository: MineRepository): MineUiState {
    val isAuthenticated = repository.isAuthenticated()
    val cachedProfile = repository.getCachedUserProfile()
    return MineUiState(
        isLogin = cachedProfile != null,
        userProfile = cachedProfile,
        profileLoading = isAuthenticated && cachedProfile == null
    )
}

internal fun visibleMineEntries(entries: List<MineEntry>): List<MineEntry> {
    // 只保留需要展示的入口类型，并按建议/帮助/协议/关于/设置的顺序稳定渲染。
    return entries
        .filter { it.type in mineEntryOrder }
        .sortedBy { mineEntryOrder.indexOf(it.type) }
}
