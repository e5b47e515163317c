/*
 * Animates a float Animatable to zero over 180 milliseconds, suspending the caller until the
 * animation ends or is cancelled.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun Animatable<Float, AnimationVector1D>.switchToFeedTabSwipe() {
    animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 180)
    )
}
