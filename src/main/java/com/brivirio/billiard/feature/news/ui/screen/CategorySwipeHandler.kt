/*
 * Turns horizontal drags on the feed into category tab switches. While the finger moves, each drag
 * step is added to a shared offset animation. On release, the offset is compared with a fraction
 * of the page width to pick the neighbouring tab. The commit, with all the freeze-frame transition
 * states, is then handed to commitCategorySwipe on shareScope, and a cancelled gesture animates
 * the offset back. Tabs and the active tab key are read from State on every event, so the handler
 * keeps seeing current values after it is installed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.media.FeedCategorySlotPool
import com.brivirio.billiard.feature.news.ui.vm.CategoryFreezeFrameStore
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 类别横向滑动手势处理器。
internal class CategorySwipeHandler(
    private val categorySwipeDragging: MutableState<Boolean>,
    private val pageWidthPx: Float,
    private val categorySwipeOffset: Animatable<Float, AnimationVector1D>,
    private val latestFeedTabs: State<List<VideoFeedTab>>,
    private val shareScope: CoroutineScope,
    private val latestActiveTabKey: State<String>,
    private val switchToFeedTabState: State<(VideoFeedTab) -> Unit>,
    private val viewModel: VideoPlayerViewModel,
    private val categorySlots: FeedCategorySlotPool,
    private val freezeFrameStore: CategoryFreezeFrameStore,
    private val categoryTransitionTabKey: MutableState<String?>,
    private val categoryTransitionContentId: MutableState<String?>,
    private val categoryTransitionRemote: MutableState<String?>,
    private val categoryTransitionWidth: MutableIntState,
    private val categoryTransitionHeight: MutableIntState,
    private val categoryTransitionVisible: MutableState<Boolean>,
    private val categoryTransitionFading: MutableState<Boolean>,
    private val categoryTransitionAlpha: Animatable<Float, AnimationVector1D>,
) : PointerInputEventHandler {

    // 处理水平拖动、松手吸附和取消回弹。
    override suspend fun PointerInputScope.invoke() {
        // The gesture callbacks are plain functions, so each one only updates state or launches
        // work on shareScope. Drag offsets are clamped to the range from -pageWidthPx to
        // pageWidthPx, and a side is pinned to 0 when there is no tab on that side. For example,
        // on the first tab (index 0) the range is -pageWidthPx to 0, so the content cannot be
        // pulled right.
        detectHorizontalDragGestures(
            onDragStart = {
                setCategorySwipeDragging(categorySwipeDragging, true)
            },
            onDragEnd = {
                setCategorySwipeDragging(categorySwipeDragging, false)
                val distance = categorySwipeOffset.value
                val threshold = pageWidthPx * 0.22f
                val tabs = latestFeedTabs.value
                val currentIndex =
                    tabs.indexOfFirst { it.tabKey == latestActiveTabKey.value }
                val targetIndex = when {
                    // A negative offset means the content was dragged left, so it selects the next
                    // tab. With pageWidthPx 1000 the threshold is 220: a release at -250 picks
                    // currentIndex + 1, while -150 falls to the else branch.
                    distance <= -threshold -> currentIndex + 1
                    // A rightward drag past the threshold picks the previous tab. The -1 from the
                    // else branch, or an index past either end, makes getOrNull return null, so a
                    // short drag hands a null target to the commit.
                    distance >= threshold -> currentIndex - 1
                    else -> -1
                }
                val target = tabs.getOrNull(targetIndex)
                shareScope.launch {
                    // The offset captured at release is passed as distance, so the commit works
                    // from the same value the threshold test used.
                    commitCategorySwipe(
                        target = target,
                        distance = distance,
                        pageWidthPx = pageWidthPx,
                        categorySwipeOffset = categorySwipeOffset,
                        viewModel = viewModel,
                        categorySlots = categorySlots,
                        freezeFrameStore = freezeFrameStore,
                        shareScope = shareScope,
                        switchToFeedTabState = switchToFeedTabState,
                        categoryTransitionTabKey = categoryTransitionTabKey,
                        categoryTransitionContentId = categoryTransitionContentId,
                        categoryTransitionRemote = categoryTransitionRemote,
                        categoryTransitionWidth = categoryTransitionWidth,
                        categoryTransitionHeight = categoryTransitionHeight,
                        categoryTransitionVisible = categoryTransitionVisible,
                        categoryTransitionFading = categoryTransitionFading,
                        categoryTransitionAlpha = categoryTransitionAlpha,
                    )
                }
            },
            onDragCancel = {
                setCategorySwipeDragging(categorySwipeDragging, false)
                shareScope.launch { animateCategorySwipeBack(categorySwipeOffset) }
            },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                val tabs = latestFeedTabs.value
                val currentIndex =
                    tabs.indexOfFirst { it.tabKey == latestActiveTabKey.value }
                val nextOffset = (categorySwipeOffset.value + dragAmount).coerceIn(
                    if (currentIndex < tabs.lastIndex) -pageWidthPx else 0f,
                    if (currentIndex > 0) pageWidthPx else 0f,
                )
                shareScope.launch { snapCategorySwipeTo(categorySwipeOffset, nextOffset) }
            },
        )
    }
}
