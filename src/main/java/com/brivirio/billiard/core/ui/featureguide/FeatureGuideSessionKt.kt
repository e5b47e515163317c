/*
 * Builds and remembers a prepared FeatureGuideSession, and turns a layout's window bounds into the
 * hole rect that tryShow and updateHole take.
 */
@file:JvmName("FeatureGuideSessionKt")

package com.brivirio.billiard.core.ui.featureguide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberFeatureGuideSession(
    key: FeatureGuideKey,
    totalSteps: Int
): FeatureGuideSession {
    val ctx = LocalContext.current
    // A new key or totalSteps creates a fresh session that re-reads stored progress.
    return remember(key, totalSteps) {
        FeatureGuideSession(ctx.applicationContext, key, totalSteps).also { it.prepare() }
    }
}

fun LayoutCoordinates.guideHoleInWindow(): Rect = boundsInWindow()
