/*
 * Tracks one guide group's step, visibility and spotlight rect for Compose, saving progress
 * through FeatureGuideStore. Call prepare first to restore the saved step, then tryShow with the
 * anchor bounds. onPrimary saves the next step and hides the overlay until tryShow runs for the
 * new anchor. complete stores the group as done and clears the hole.
 */
package com.brivirio.billiard.core.ui.featureguide

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * 单组首次引导状态（可被多次 [onPrimary] 跨步复用）
 */
class FeatureGuideSession(
    private val context: Context,
    val key: FeatureGuideKey,
    val totalSteps: Int
) {
    var stepIndex by mutableIntStateOf(0)
        private set

    var visible by mutableStateOf(false)
        private set

    var holeRect: Rect? by mutableStateOf(null)
        private set

    fun isCompleted(): Boolean = FeatureGuideStore.isCompleted(context, key)

    fun prepare() {
        if (FeatureGuideStore.isCompleted(context, key)) {
            visible = false
            return
        }
        // Clamps the saved step into 0..totalSteps-1, so a stored 5 with totalSteps 3 becomes 2,
        // and a totalSteps of 0 gives the range 0..0.
        stepIndex = FeatureGuideStore.currentStep(context, key)
            .coerceIn(0, (totalSteps - 1).coerceAtLeast(0))
    }

    /** 仅当组未完成且锚点有效时显示 */
    fun tryShow(hole: Rect?) {
        if (FeatureGuideStore.isCompleted(context, key)) {
            visible = false
            return
        }
        holeRect = hole
        // Shows only for a non-null rect with positive width and height, so a zero-size anchor
        // keeps the overlay hidden.
        visible = hole != null && hole.width > 0f && hole.height > 0f
    }

    fun updateHole(hole: Rect?) {
        holeRect = hole
        // Can hide but never show; once hidden, a valid hole needs tryShow again.
        if (visible && (hole == null || hole.width <= 0f || hole.height <= 0f)) {
            visible = false
        }
    }

    fun onPrimary(isLastStep: Boolean = stepIndex >= totalSteps - 1) {
        if (isLastStep || totalSteps <= 1) {
            complete()
            return
        }
        // Saved before hiding, so a restart resumes at the new step.
        stepIndex++
        FeatureGuideStore.setStep(context, key, stepIndex)
        holeRect = null
        visible = false
    }

    fun onSkipOrClose() {
        complete()
    }

    fun complete() {
        FeatureGuideStore.markCompleted(context, key)
        visible = false
        holeRect = null
    }

    /** 用于运行中无锚点等情况跳过整组 */
    fun skipGroupDueToMissingAnchor() {
        complete()
    }
}
