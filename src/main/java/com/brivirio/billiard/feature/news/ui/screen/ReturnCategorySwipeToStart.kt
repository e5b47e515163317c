/*
 * Springs the category swipe offset back to zero over 180 ms, suspending until the animation ends
 * or is cancelled.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun returnCategorySwipeToStart(categorySwipeOffset: Animatable<Float, AnimationVector1D>) {
    categorySwipeOffset.animateTo(0f, tween(durationMillis = 180))
}
