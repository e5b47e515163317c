/*
 * Hands out a capped set of Tencent VOD players to feed pages near the current page, and keeps one
 * paused player aside so that a return to the same video can continue. setCurrent moves the window
 * and trims per-page progress. acquire then binds a player to a page by reusing the page's own
 * player, taking the parked one, taking an idle one or creating a new one, in that order. parkHot,
 * release, clearParked and releaseAll send players back to the idle queue. All bookkeeping maps
 * and the parked slot are shared state guarded by the instance lock.
 */
package com.brivirio.billiard.core.media

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.common.AppLogger
import kotlin.math.abs

/**
 * Feed 腾讯 VOD 播放器池。
 *
 * 要点：
 * - **同页同 URL 复用**：acquire 直接返回原 player，不 stop。
 * - **URL 变化**：原 player stopAndDetach 后改记新 URL。
 * - **驻留/回流**：parkHot 保留热页 player，回流同条时复用。
 *
 * 大多数公共入口以 [Synchronized] 防护。
 */
class FeedVodPlayerPool(
    context: Context,
    val poolSize: Int = DEFAULT_POOL_SIZE,
    private val playerFactory: (Context) -> TXVodPlayer = { TXVodPlayer(it) },
) {

    companion object {
        private const val TAG = "FeedVodPlayerPool"
        const val LOW_END_POOL_SIZE = 3

        // 默认池大小；低端机用 LOW_END_POOL_SIZE。
        const val DEFAULT_POOL_SIZE = 5

        /** Parked 超过此时长视为过期，接页时 stopAndDetach 后重新起播。 */
        const val PARKED_STALE_MS = 12_000L

        /** 进度采样与 scrub 目标的最大允许偏差（ms）。 */
        private const val SCRUB_SETTLE_MS = 1_500L

        /**
         * Returns LOW_END_POOL_SIZE (3) when the system reports a low-RAM device. It returns
         * DEFAULT_POOL_SIZE (5) otherwise, including when the service lookup throws.
         */
        fun recommendedPoolSize(context: Context): Int {
            var size = DEFAULT_POOL_SIZE
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                if (manager != null && manager.isLowRamDevice) size = LOW_END_POOL_SIZE
            } catch (_: Exception) {
            }
            return size
        }
    }

    // New players are built from the application context, so pooled players do not hold on to the
    // caller's context.
    private val appContext: Context = context.applicationContext
    // Window and warm radii and page roles all come from this scheduler, which is sized by
    // poolSize.
    private val scheduler: FeedPlayerScheduler = FeedPlayerScheduler(poolSize)
    val windowRadius: Int get() = scheduler.windowRadius
    val warmRadius: Int get() = scheduler.warmRadius

    val progressStore = FeedWindowProgressStore(scheduler.windowRadius)

    /** page → 已绑定的 player（仅窗口内页位占用）。 */
    private val pagePlayers = HashMap<Int, TXVodPlayer>()
    /** page → 当前绑定的播放地址（用于跟页时判断 URL 是否变化）。 */
    private val pageUrls = HashMap<Int, String>()
    /** 已 stopAndDetach、可再 acquire 的空闲 player。 */
    private val idlePlayers = ArrayDeque<TXVodPlayer>()

    // -1 means no current page, the state left by parkHot and releaseAll.
    private var currentIndex: Int = -1

    /**
     * 用户 seek 后的目标时刻（ms），key=page；进度采样与之相差过大时被拦截。
     */
    private val scrubMsByPage = HashMap<Int, Long>()

    private var totalPages: Int = 0

    // At most one paused player kept outside the page window, with its url, contentId, progress
    // and park time.
    private var parkedSlot: FeedParkedSlot? = null
    val hasParked: Boolean get() = parkedSlot != null

    // Counts every player the factory has made and not yet forgotten. Players return to
    // idlePlayers rather than being destroyed, so only releaseAll resets it.
    private var createdCount = 0 // 已由工厂创建（含仍在使用的）
    // Pages bound to a fresh parked player. consumeParkedResume reads this once and clears it.
    private val resumedFromParkedPages = HashSet<Int>()
    // Compose-observable counter, bumped by parkHot, clearParked and release so readers can
    // recompose when bindings are dropped.
    val generation: MutableIntState = mutableIntStateOf(0)

    @Synchronized
    fun setCurrent(index: Int, total: Int = totalPages) {
        // Compared before coercion, so a negative total still counts as a change when the stored
        // total differs.
        val totalChanged = totalPages != total
        totalPages = total.coerceAtLeast(0)
        val previous = currentIndex
        // Same page and same total: the window is re-retained, but scrub trimming and logging are
        // skipped.
        if (currentIndex == index && !totalChanged) {
            progressStore.retainWindow(currentIndex, totalPages)
            return
        }
        currentIndex = index
        progressStore.retainWindow(currentIndex, totalPages)
        trimScrubToWindow()
        AppLogger.i(TAG, "setCurrent $previous->$index total=$totalPages ${poolSnapshot()}")
    }

    fun roleFor(page: Int): FeedRole = scheduler.roleFor(page - currentIndex)

    @Synchronized
    fun hotPlayer(): TXVodPlayer? = if (currentIndex >= 0) pagePlayers[currentIndex] else null

    @Synchronized
    fun playerAt(page: Int): TXVodPlayer? = pagePlayers[page]

    /** 松手/seek 回调：记录 scrub 目标；≤0 视为清除（清页）。 */
    fun noteUserSeek(page: Int, progressMs: Long) {
        synchronized(this) {
            // Negative pages are ignored. A progress of 0 or less clears both the scrub target and
            // the stored progress for the page.
            if (page < 0) return
            if (progressMs > 0L) {
                scrubMsByPage[page] = progressMs
                progressStore.save(page, progressMs)
            } else {
                scrubMsByPage.remove(page)
                progressStore.clear(page)
            }
        }
    }

    /**
     * 进度采样是否与刚拖动目标冲突：未落地前拒绝更新 UI，落地后写 store。
     * @return 应更新 UI 状态时为 true。
     */
    fun acceptProgressSample(page: Int, positionMs: Long, writeStore: Boolean): Boolean = synchronized(this) {
        val scrub = scrubMsByPage[page]
        // Example: scrub 30000 and sample 28000 differ by 2000, which is more than 1500, so the
        // sample is rejected. A sample of 29000 passes and clears the scrub.
        if (scrub != null && abs(scrub - positionMs) > SCRUB_SETTLE_MS) {
            return@synchronized false
        }
        if (scrub != null) {
            // 已落回目标附近：清除 scrub 记录。
            scrubMsByPage.remove(page)
        }
        // Zero positions are never stored, so an early 0 sample cannot overwrite saved progress.
        if (writeStore && positionMs > 0L) progressStore.save(page, positionMs)
        true
    }

    /** 清空所有页游标。 */
    @Synchronized
    fun clearWindowProgress() {
        progressStore.clearAll()
        scrubMsByPage.clear()
    }

    /** 播完清档：清 store + scrub。 */
    @Synchronized
    fun clearPageProgress(page: Int) {
        progressStore.clear(page)
        scrubMsByPage.remove(page)
    }

    @Synchronized
    fun playbackPositionMs(page: Int): Long {
        // Priority is a pending scrub target, then live time for the current page, then stored
        // progress, then live time. Example: a non-current page with stored 8000 and live 3000
        // returns 8000.
        scrubMsByPage[page]?.takeIf { it > 0L }?.let { return it }
        val stored = progressStore.get(page)
        val live = pagePlayers[page]?.let { p ->
            runCatching { (p.currentPlaybackTime * 1000f).toLong() }.getOrDefault(0L).coerceAtLeast(0L)
        } ?: 0L
        return when {
            page == currentIndex && live > 0L -> live
            stored > 0L -> stored
            else -> live
        }
    }

    // The parked player is counted on top of the pool. With poolSize 5 and a parked slot, up to 6
    // players may exist.
    private fun playerLimit(): Int = if (parkedSlot != null) poolSize + 1 else poolSize

    /**
     * 取得 [page] 的可播放器；角色为 COLD 返回 null。
     */
    @Synchronized
    fun acquire(page: Int, url: String, contentId: String = ""): TXVodPlayer? {
        val role = roleFor(page)
        // COLD pages never get a player. The role depends on the distance from currentIndex, so
        // setCurrent must run before acquire.
        if (role == FeedRole.COLD) return null
        if (url.isBlank()) {
            AppLogger.w(TAG, "acquire skip blankUrl page=$page role=$role ${poolSnapshot()}")
            return null
        }

        // Same url returns the held player untouched, so playback continues. A different url
        // reuses the player, stopped, and drops progress, scrub and parked marks for the page.
        pagePlayers[page]?.let { held ->
            if (pageUrls[page] == url) {
                AppLogger.d(TAG, "acquire hit page=$page role=$role ${poolSnapshot()}")
                return held
            }
            stopAndDetach(held)
            pageUrls[page] = url
            progressStore.clear(page)
            scrubMsByPage.remove(page)
            resumedFromParkedPages.remove(page)
            AppLogger.i(TAG, "acquire rebindUrl page=$page role=$role ${poolSnapshot()}")
            return held
        }

        val parked = parkedSlot
        // A blank contentId matches any parked content, so the url alone decides the match.
        if (parked != null &&
            parked.url == url &&
            (contentId.isBlank() || parked.contentId == contentId)
        ) {
            val ageMs = SystemClock.elapsedRealtime() - parked.parkedAtElapsedMs
            // The slot is emptied whether the parked player is fresh or stale. The player itself
            // moves to this page either way.
            parkedSlot = null
            // Example: parked 9000 ms ago, which is under 12000, so it is returned still loaded
            // and the page is marked as resumed from parked.
            if (ageMs < PARKED_STALE_MS) {
                pagePlayers[page] = parked.player
                pageUrls[page] = url
                resumedFromParkedPages.add(page)
                AppLogger.i(
                    TAG,
                    "acquire parkedHit page=$page ageMs=$ageMs targetProgress=${progressStore.get(page)} parkedProgress=${parked.progressMs} ${poolSnapshot()}",
                )
                return parked.player
            }
            // A stale parked player is returned stopped and detached, like a new one, and without
            // the resume mark.
            stopAndDetach(parked.player)
            pagePlayers[page] = parked.player
            pageUrls[page] = url
            resumedFromParkedPages.remove(page)
            AppLogger.i(TAG, "acquire parkedStale page=$page ageMs=$ageMs → startVodPlay ${poolSnapshot()}")
            return parked.player
        }

        // Only a HOT page may evict a non-matching parked player, and only when nothing is idle
        // and the limit is reached. The evicted player becomes idle and is taken just below.
        if (role == FeedRole.HOT && idlePlayers.isEmpty() && createdCount >= playerLimit()) {
            parkedSlot?.let { p ->
                val matches = contentId.isBlank() || p.contentId == contentId
                if (p.url != url || !matches) {
                    stopAndDetach(p.player)
                    idlePlayers.addLast(p.player)
                    parkedSlot = null
                    AppLogger.i(TAG, "acquire evictParked for HOT page=$page ${poolSnapshot()}")
                }
            }
        }

        val reuse = idlePlayers.isNotEmpty()
        val player = idlePlayers.removeFirstOrNull()
            ?: run {
                // Without the parked slot the limit falls back to poolSize. WARM requests can
                // return null here while the pool is full.
                if (createdCount >= playerLimit()) {
                    AppLogger.w(TAG, "播放器池已满且无空闲，page=$page role=$role 暂不分配 ${poolSnapshot()}")
                    return null
                }
                createdCount++
                playerFactory(appContext)
            }
        // Idle players are already stopped. This also covers newly built players, so every
        // returned player starts with no view and no playback.
        stopAndDetach(player)
        pagePlayers[page] = player
        pageUrls[page] = url
        resumedFromParkedPages.remove(page)
        AppLogger.i(
            TAG,
            "acquire ok page=$page role=$role source=${if (reuse) "idle" else "new"} ${poolSnapshot()}",
        )
        return player
    }

    /**
     * 将当前热页播放器暂停并放入驻留槽，其余页播放器回收为空闲。
     * 已驻留的槽位与 [targetUrl]/[targetContentId] 一致时保留原槽位。
     *
     * @param keepAliveView 非空时驻留播放器改绑该 view，否则解绑 playerView。
     * @return 是否已驻留槽位（可快速回流）
     */
    @Synchronized
    fun parkHot(
        contentId: String,
        url: String,
        progressMs: Long,
        targetUrl: String = "",
        targetContentId: String = "",
        keepAliveView: TXCloudVideoView? = null,
    ): Boolean {
        val hotIndex = currentIndex
        // The hot player is taken out first so the loop below does not recycle it with the other
        // pages.
        val hotPlayer = if (hotIndex >= 0) pagePlayers.remove(hotIndex) else null
        if (hotIndex >= 0) pageUrls.remove(hotIndex)

        pagePlayers.keys.toList().forEach { page ->
            pagePlayers.remove(page)?.let { p ->
                pageUrls.remove(page)
                stopAndDetach(p)
                idlePlayers.addLast(p)
            }
        }

        // The existing slot is kept only when it already holds the url, and the content if given,
        // that the caller is heading to. The current hot player then goes idle instead.
        val keepParked =
            parkedSlot != null &&
                targetUrl.isNotBlank() &&
                parkedSlot!!.url == targetUrl &&
                (targetContentId.isBlank() || parkedSlot!!.contentId == targetContentId)

        if (keepParked) {
            hotPlayer?.let { stopAndDetach(it); idlePlayers.addLast(it) }
        } else {
            parkedSlot?.let {
                stopAndDetach(it.player)
                idlePlayers.addLast(it.player)
                parkedSlot = null
            }
            // A blank url means nothing to resume, so the hot player is recycled instead of
            // parked.
            if (hotPlayer != null && url.isNotBlank()) {
                runCatching { hotPlayer.pause() }
                if (keepAliveView != null) {
                    runCatching { hotPlayer.setPlayerView(keepAliveView) }
                } else {
                    runCatching { hotPlayer.setPlayerView(null as TXCloudVideoView?) }
                }
                // The live position is read after the pause, and the larger of it and the caller's
                // progress is stored, never below 0.
                val pos = runCatching { (hotPlayer.currentPlaybackTime * 1000f).toLong() }
                    .getOrDefault(0L)
                parkedSlot = FeedParkedSlot(
                    contentId = contentId,
                    url = url,
                    player = hotPlayer,
                    progressMs = maxOf(progressMs, pos).coerceAtLeast(0L),
                    parkedAtElapsedMs = SystemClock.elapsedRealtime(),
                )
            } else if (hotPlayer != null) {
                stopAndDetach(hotPlayer)
                idlePlayers.addLast(hotPlayer)
            }
        }

        // Parking ends the window: all page progress, scrub targets and resume marks are dropped,
        // and the index is reset. acquire then only matches the parked slot until setCurrent runs
        // again.
        progressStore.clearAll()
        scrubMsByPage.clear()
        resumedFromParkedPages.clear()
        currentIndex = -1
        totalPages = 0
        generation.intValue++
        AppLogger.i(
            TAG,
            "parkHot keptExisting=$keepParked parked=${parkedSlot != null} contentId=$contentId targetUrlBlank=${targetUrl.isBlank()} ${poolSnapshot()}",
        )
        // True also when an earlier slot was kept, not just when the hot player was parked.
        return parkedSlot != null
    }

    /** 丢弃驻留槽，播放器回收为空闲。 */
    @Synchronized
    fun clearParked() {
        parkedSlot?.let {
            stopAndDetach(it.player)
            idlePlayers.addLast(it.player)
            parkedSlot = null
            generation.intValue++
            AppLogger.i(TAG, "clearParked ${poolSnapshot()}")
        }
    }

    /** 一次性消费该页的 Parked 续播标记。 */
    @Synchronized
    fun consumeParkedResume(page: Int): Boolean = resumedFromParkedPages.remove(page)

    /** 归还 [page] 的 player；[player] 须与槽内一致，否则忽略。 */
    @Synchronized
    fun release(page: Int, player: TXVodPlayer? = pagePlayers[page]) {
        val target = player ?: return
        // Identity check. A stale caller holding an older player for this page cannot unbind the
        // page's current player.
        if (pagePlayers[page] !== target) {
            AppLogger.w(TAG, "release ignore mismatch page=$page held=${pagePlayers.containsKey(page)} ${poolSnapshot()}")
            return
        }
        pagePlayers.remove(page)
        pageUrls.remove(page)
        stopAndDetach(target)
        idlePlayers.addLast(target)
        generation.intValue++
        AppLogger.i(TAG, "release page=$page ${poolSnapshot()}")
    }

    // With currentIndex -1 there is no entry, so this does nothing.
    fun pauseHot() {
        pagePlayers[currentIndex]?.pause()
    }

    fun resumeHot() {
        pagePlayers[currentIndex]?.resume()
    }

    @Synchronized
    fun releaseAll() {
        AppLogger.i(TAG, "releaseAll ${poolSnapshot()}")
        (pagePlayers.values + idlePlayers + listOfNotNull(parkedSlot?.player)).forEach { p ->
            runCatching { p.stopPlay(true) }.onFailure { AppLogger.e(TAG, "stopPlay 失败", it) }
        }
        pagePlayers.clear()
        pageUrls.clear()
        idlePlayers.clear()
        parkedSlot = null
        resumedFromParkedPages.clear()
        // All references are dropped, so the factory limit starts again from zero.
        createdCount = 0
        progressStore.clearAll()
        scrubMsByPage.clear()
        totalPages = 0
        currentIndex = -1
    }

    private fun trimScrubToWindow() {
        if (totalPages <= 0 || currentIndex < 0) {
            scrubMsByPage.clear()
            return
        }
        // Example: current 4, radius 2 and total 6 give the range 2..5. A scrub on page 1 is
        // dropped.
        val lo = (currentIndex - windowRadius).coerceAtLeast(0)
        val hi = (currentIndex + windowRadius).coerceAtMost(totalPages - 1)
        scrubMsByPage.keys.retainAll { it in lo..hi }
    }

    /** 解绑 View 后 stopPlay(false)，异常忽略。 */
    private fun stopAndDetach(player: TXVodPlayer) {
        // The view is unbound before stopping. Each step runs on its own, so a failure in one does
        // not skip the other.
        runCatching { player.setPlayerView(null as TXCloudVideoView?) }
        runCatching { player.stopPlay(false) }
    }

    private fun poolSnapshot(): String {
        val held = pagePlayers.keys.sorted()
        val parkedLabel = parkedSlot?.let { " parked=yes(${it.contentId})" } ?: " parked=no"
        // Format: pool=poolSize/createdCount, the held page indices sorted, the idle count, the
        // parked contentId and the generation.
        return "current=$currentIndex pool=$poolSize/$createdCount held=${held.joinToString(",", "[", "]")} idle=${idlePlayers.size}$parkedLabel gen=${generation.intValue}"
    }
}
