/*
 * Keeps a token-keyed pool of TXVodPlayer and TXCloudVideoView pairs in step with the slots that
 * FeedSlotPlanner plans. sync takes a snapshot of the held slots as FeedSlotHeld, applies the
 * plan's keep, release and create lists, and then sets each slot's pauseOnFirstFrame flag.
 * Playback code reports back through markReady and markStarted. revision goes up when slots are
 * created or released, when a kept slot's spec changes, when a first frame arrives and on
 * releaseAll, so Compose can recompose. pauseInactive mutes and pauses category slots of other
 * tabs, and releaseAll stops every player and empties the pool.
 */
package com.brivirio.billiard.core.media

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.common.AppLogger

/**
 * 信息流分类播放池 —— 为每个槽位持有稳定的 [TXVodPlayer] 与 [TXCloudVideoView]。
 *
 * 职责：
 * - 根据 [FeedSlotPlanner] 的结果同步槽位集合（保留 / 新建 / 释放）。
 * - 切换分类时静音并暂停非激活分类的槽位。
 * - 释放槽位时调用 `stopPlay(true)` 清理播放器资源。
 */
class FeedCategorySlotPool(
    playerContext: Context,
    private val viewContext: Context,
    private val playerFactory: (Context) -> TXVodPlayer = { TXVodPlayer(it) },
    private val viewFactory: (Context) -> TXCloudVideoView = { TXCloudVideoView(it) },
) {
    /** 播放器使用 Application Context 创建。 */
    private val appContext: Context = playerContext.applicationContext

    // firstFrameReady and started are set through markReady and markStarted, and sync resets both
    // when the slot's url or contentId changes.
    class LiveSlot(
        val token: Int,
        val player: TXVodPlayer,
        val view: TXCloudVideoView,
        var spec: FeedSlotSpec,
        var firstFrameReady: Boolean,
        var started: Boolean,
        /** 首帧到达后是否应暂停；由 [sync] 维护。 */
        var pauseOnFirstFrame: Boolean = true,
    )

    /** 按 token 升序的稳定列表；由 [revision] 触发 Compose 重组。 */
    private val slots = LinkedHashMap<Int, LiveSlot>()
    // Tokens start at 1 and only ever grow, so a released token is never given to a new slot and
    // the planner can't match an old token to a new player.
    private var nextToken = 1

    /** 每次槽位集合 / 状态变化时自增，供 Compose 观察。 */
    val revision: MutableIntState = mutableIntStateOf(0)

    // Returns a copy in insertion order, which is ascending token order because tokens only
    // increase.
    fun slots(): List<LiveSlot> = slots.values.toList()

    // If more than one slot matches, the one with the lowest token wins.
    fun categorySlot(tabKey: String): LiveSlot? = slots.values.firstOrNull {
        it.spec.kind == FeedSlotKind.CATEGORY && it.spec.tabKey == tabKey
    }

    fun slotOnPage(tabKey: String, page: Int): LiveSlot? = slots.values.firstOrNull {
        it.spec.tabKey == tabKey && it.spec.page == page
    }

    /** 同步槽位集合：按规划保留匹配槽、创建新槽、释放废槽。 */
    fun sync(
        categories: List<FeedSlotSpec>,
        activeTab: String,
        verticalNeighbors: List<FeedSlotSpec>,
    ) {
        val held = slots.values.map {
            FeedSlotHeld(
                token = it.token,
                tabKey = it.spec.tabKey,
                page = it.spec.page,
                contentId = it.spec.contentId,
                url = it.spec.url,
                kind = it.spec.kind,
            )
        }
        val plan = FeedSlotPlanner.plan(held, categories, activeTab, verticalNeighbors)

        // Creating or releasing slots always counts as a change, and the keep loop below can also
        // set it when a kept slot's spec differs.
        var changed = plan.create.isNotEmpty() || plan.release.isNotEmpty()

        // 保留槽：刷新 spec；视频源变化时重置就绪与启动标记。
        for ((token, spec) in plan.keep) {
            val slot = slots[token] ?: continue
            // Only a url or contentId change resets the ready and started flags; other spec
            // changes, such as page, just bump revision.
            val sourceChanged = slot.spec.url != spec.url || slot.spec.contentId != spec.contentId
            if (slot.spec != spec) changed = true
            if (sourceChanged) {
                slot.firstFrameReady = false
                slot.started = false
            }
            slot.spec = spec
        }

        // 释放废槽。
        plan.release.forEach { token ->
            slots.remove(token.toInt())?.let { releaseSlot(it) }
        }

        // 新建槽：创建播放器 + 播放视图。
        for (spec in plan.create) {
            // Players are built on the application context, while views use viewContext.
            val token = nextToken++
            val player = playerFactory(appContext)
            val view = viewFactory(viewContext)
            slots[token] = LiveSlot(
                token = token,
                player = player,
                view = view,
                spec = spec,
                firstFrameReady = false,
                started = false,
            )
        }

        // 重算每个槽位的"首帧后应否暂停"：仅激活分类槽位不暂停。
        for (slot in slots.values) {
            // Only the category slot of the active tab plays on after its first frame; every
            // vertical-neighbour slot and every slot of another tab gets pauseOnFirstFrame = true.
            val isActive = slot.spec.kind == FeedSlotKind.CATEGORY && slot.spec.tabKey == activeTab
            slot.pauseOnFirstFrame = !isActive
        }

        // A change to pauseOnFirstFrame alone does not bump revision.
        if (changed) revision.intValue++
    }

    fun markReady(token: Int) {
        val slot = slots[token] ?: return
        // A repeated call for the same source, or a call for an unknown token, does nothing, so
        // revision goes up only once per source.
        if (slot.firstFrameReady) return
        slot.firstFrameReady = true
        revision.intValue++
    }

    fun markStarted(token: Int) {
        // Unlike markReady, this does not bump revision.
        slots[token]?.started = true
    }

    /** 静音并暂停非激活分类的槽位。 */
    fun pauseInactive(activeTab: String) {
        for (slot in slots.values) {
            if (slot.spec.kind != FeedSlotKind.CATEGORY) continue
            // The active tab's slot is left as it is, and is not unmuted or resumed here.
            if (slot.spec.tabKey != activeTab) {
                // Errors are swallowed so that one failing player doesn't stop the loop over the
                // other slots.
                runCatching {
                    slot.player.setMute(true)
                    slot.player.pause()
                }
            }
        }
    }

    fun releaseAll() {
        // The loop runs over a copy before clearing, and revision is bumped even when the pool was
        // already empty.
        for (slot in slots.values.toList()) releaseSlot(slot)
        slots.clear()
        revision.intValue++
    }

    private fun releaseSlot(slot: LiveSlot) {
        // A failure is logged rather than thrown, so sync and releaseAll keep releasing the
        // remaining slots.
        runCatching { slot.player.stopPlay(true) }
            .onFailure { AppLogger.e(TAG, "stopPlay 失败", it) }
    }

    private companion object {
        const val TAG = "FeedCategorySlotPool"
    }
}
