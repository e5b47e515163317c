/*
 * Renders the pool's prebuilt category video slots, except the active tab's, as horizontal pages
 * that move with the swipe offset. Reading the pool's revision makes any pool change recompose the
 * stage. Each slot is keyed by its token, so its view and effect stay bound to that slot as the
 * filtered list changes. The first time a slot with a playable URL appears, the pool marks it
 * started and its player begins muted, looping playback into the slot's own view. When the first
 * I-frame arrives, the pool marks the slot ready.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.FeedCategorySlotPool
import com.brivirio.billiard.core.media.FeedSlotKind
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * 分类视频舞台：承载池中非当前分类的已预建播放位（[FeedSlotKind.CATEGORY]）。
 *
 * 每个播放位按 (index - activeIndex) * [pageWidthPx] + [swipeOffsetPx] 水平平移，
 * 随滑动从对应侧入场。播放位首次出现时静音循环起播，首帧到达后标记就绪。
 */
@Composable
fun FeedCategorySlotStage(
    pool: FeedCategorySlotPool,
    tabKeys: List<String>,
    activeTab: String,
    pageWidthPx: Int,
    swipeOffsetPx: Float,
    /**
     * 底部让出的高度，各播放位以底部 padding 留出，不覆盖该区域。
     */
    bottomInset: Dp,
    modifier: Modifier = Modifier,
) {
    val revision = pool.revision.intValue
    // An active tab missing from tabKeys yields -1, which is clamped to 0, so offsets are computed
    // as if the first tab were active.
    val activeIndex = tabKeys.indexOf(activeTab).coerceAtLeast(0)
    val categorySlots = pool.slots().filter { slot ->
        slot.spec.kind == FeedSlotKind.CATEGORY && slot.spec.tabKey != activeTab
    }
    Box(
        modifier
            .fillMaxSize()
            .clipToBounds(),
    ) {
        categorySlots.forEach { slot ->
            val index = tabKeys.indexOf(slot.spec.tabKey)
            // A slot whose tab is no longer listed has no page position, so it is skipped rather
            // than drawn.
            if (index < 0) return@forEach
            key(slot.token) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(bottom = bottomInset)
                        .clipToBounds()
                        .offset {
                            // Example: with index 2, activeIndex 1, pageWidthPx 1080 and
                            // swipeOffsetPx -300, the offset is 1080 - 300 = 780 px, so the right
                            // neighbour slides in as the swipe moves left.
                            IntOffset(
                                ((index - activeIndex) * pageWidthPx + swipeOffsetPx).roundToInt(),
                                0,
                            )
                        },
                ) {
                    // The view is detached from any earlier parent first, because an Android View
                    // can have only one parent and adding it again would throw.
                    AndroidView(
                        factory = {
                            slot.view.also { view ->
                                (view.parent as? ViewGroup)?.removeView(view)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                    // 读取 revision 使池状态变化时重组；无可播地址且首帧未到时铺封面
                    if (
                        revision >= 0 &&
                        !slot.firstFrameReady &&
                        slot.spec.url.isBlank() &&
                        slot.spec.coverUrl.isNotEmpty()
                    ) {
                        AsyncImage(
                            model = slot.spec.coverUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // Reruns only when the token or URL changes, and the guard below returns early for
                // slots already started or ready.
                LaunchedEffect(slot.token, slot.spec.url) {
                    if (slot.spec.url.isBlank() || slot.firstFrameReady || slot.started) return@LaunchedEffect
                    pool.markStarted(slot.token)
                    slot.player.also { player ->
                        player.setMute(true)
                        player.setLoop(true)
                        player.setPlayerView(slot.view)
                        player.setVodListener(object : ITXVodPlayListener {
                            override fun onPlayEvent(p: TXVodPlayer, event: Int, param: Bundle?) {
                                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                                    // A slot flagged to pause on first frame holds that frame as a
                                    // still instead of looping.
                                    if (slot.pauseOnFirstFrame) player.pause()
                                    pool.markReady(slot.token)
                                }
                            }

                            override fun onNetStatus(p: TXVodPlayer, status: Bundle?) = Unit
                        })
                        // Playback starts only after the view and listener are attached, so the
                        // first I-frame event reaches the listener.
                        player.startVodPlay(slot.spec.url)
                    }
                }
            }
        }
    }
}
