/*
 * Moves the category swipe offset to the given value at once, without animation.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapCategorySwipe(
    categorySwipeOffset: Animatable<Float, AnimationVector1D>,
    coerced: Float,
) {
    // snapTo cancels any animation already running on this Animatable.
    categorySwipeOffset.snapTo(coerced)
}
