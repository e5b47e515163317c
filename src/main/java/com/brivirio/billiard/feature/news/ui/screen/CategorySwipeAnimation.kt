/*
 * Finishes a horizontal category swipe. With a target tab, the offset animates fully off-screen,
 * then showCategoryTransition gets the target tab's key and the shared transition state holders,
 * and then the tab is switched. Without a target, the offset springs back to zero. Every step
 * suspends in the caller's coroutine, so cancelling it stops the sequence partway.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.media.FeedCategorySlotPool
import com.brivirio.billiard.feature.news.ui.vm.CategoryFreezeFrameStore
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun animateCategorySwipe(
    targetTab: VideoFeedTab?,
    offset: Float,
    width: Float,
    categorySwipeOffset: Animatable<Float, AnimationVector1D>,
    switchToFeedTabState: State<(VideoFeedTab) -> Unit>,
    viewModel: VideoPlayerViewModel,
    categorySlots: FeedCategorySlotPool,
    freezeFrameStore: CategoryFreezeFrameStore,
    shareScope: CoroutineScope,
    categoryTransitionTabKey: MutableState<String?>,
    categoryTransitionContentId: MutableState<String?>,
    categoryTransitionRemote: MutableState<String?>,
    categoryTransitionWidth: MutableIntState,
    categoryTransitionHeight: MutableIntState,
    categoryTransitionVisible: MutableState<Boolean>,
    categoryTransitionFading: MutableState<Boolean>,
    categoryTransitionAlpha: Animatable<Float, AnimationVector1D>,
) {
    // A null target means the swipe did not commit to another category.
    if (targetTab != null) {
        // Slide the current category fully off-screen in the swipe direction.
        val targetOffset = if (offset < 0f) -width else width
        // animateTo suspends until the slide ends, so the transition and tab switch never start
        // mid-slide. An offset of exactly zero slides toward +width.
        categorySwipeOffset.animateTo(targetOffset, tween(durationMillis = 200))
        showCategoryTransition(
            viewModel = viewModel,
            categorySlots = categorySlots,
            freezeFrameStore = freezeFrameStore,
            shareScope = shareScope,
            categoryTransitionTabKey = categoryTransitionTabKey,
            categoryTransitionContentId = categoryTransitionContentId,
            categoryTransitionRemote = categoryTransitionRemote,
            categoryTransitionWidth = categoryTransitionWidth,
            categoryTransitionHeight = categoryTransitionHeight,
            categoryTransitionVisible = categoryTransitionVisible,
            categoryTransitionFading = categoryTransitionFading,
            categoryTransitionAlpha = categoryTransitionAlpha,
            tabKey = targetTab.tabKey,
        )
        // Reads the State's lambda at call time, so the newest callback is used even if it changed
        // during the suspended steps above.
        switchToFeedTabState.value(targetTab)
    } else {
        // An uncommitted swipe settles back to rest over 180 ms.
        categorySwipeOffset.animateTo(0f, tween(durationMillis = 180))
    }
}
