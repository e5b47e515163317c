/*
 * Connects Compose layout to an ExposureTracker. After each global layout, a modifier checks
 * whether its element overlaps the host view's area. While it does, a coroutine reports the key to
 * the tracker as visible every 200 ms. Losing visibility, leaving composition, or changing the
 * key, scope or tracker reports the key as not visible. The callback given to
 * rememberExposureTracker receives a key and a millisecond count from the tracker.
 */
package com.brivirio.billiard.core.ui.analytics

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView

import com.brivirio.billiard.core.analytics.ExposureTracker

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun rememberExposureTracker(onExposed: (String, Int) -> Unit): ExposureTracker {
    // rememberUpdatedState lets the one remembered tracker always call the latest onExposed lambda
    // without the tracker being recreated.
    val exposureCallback by rememberUpdatedState(onExposed)
    return remember {
        ExposureTracker { key, visibleMs -> exposureCallback(key, visibleMs) }
    }
}

@Composable
fun Modifier.trackUmengExposure(
    key: String,
    tracker: ExposureTracker,
    scope: ExposureTracker.Scope = ExposureTracker.Scope.PAGE_VISIT,
    enabled: Boolean = true,
): Modifier {
    // The modifier is returned unchanged, with no effects, when tracking is off or the key is
    // blank.
    if (!enabled || key.isBlank()) return this

    val view = LocalView.current
    val density = LocalDensity.current
    // The flag is reset when the key changes. The layout callback writes it and the effect below
    // reads it.
    val isVisible = remember(key) { mutableStateOf(false) }

    // isVisible.value is an effect key, so every change in visibility cancels the running loop and
    // starts a new effect.
    LaunchedEffect(key, isVisible.value, scope, tracker) {
        if (!isVisible.value) {
            tracker.onVisibilityChanged(key, false, scope)
            return@LaunchedEffect
        }
        // While visible, the tracker is called repeatedly rather than once, so about one second on
        // screen gives five calls.
        while (isActive && isVisible.value) {
            tracker.onVisibilityChanged(key, true, scope)
            delay(200L) // 200ms 采样粒度
        }
    }

    // Covers removal from composition, which the layout callback can't see; it also reports the
    // old key as hidden when any of these keys change.
    DisposableEffect(key, scope, tracker) {
        onDispose { tracker.onVisibilityChanged(key, false, scope) }
    }

    return onGloballyPositioned { coordinates: LayoutCoordinates ->
        if (!coordinates.isAttached) {
            isVisible.value = false
            return@onGloballyPositioned
        }

        val bounds = coordinates.boundsInWindow()
        // The element's bounds are in window coordinates and are compared with a rectangle at the
        // window origin, sized like the host view.
        val viewport = androidx.compose.ui.geometry.Rect(
            left = 0f,
            top = 0f,
            right = view.width.toFloat(),
            bottom = view.height.toFloat(),
        )

        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        // Requiring at least one pixel in each direction keeps collapsed elements hidden. For
        // example, a 300×0 item never counts as visible.
        val minSize = 1f
        val visible = width >= minSize
                && height >= minSize
                && bounds.overlaps(viewport)

        isVisible.value = visible
    }
}

/** List-item exposure: [key] is reported once per page visit; [index] is the item's position. */
@Composable
fun Modifier.trackExposure(tracker: ExposureTracker, key: String, index: Int): Modifier =
    trackUmengExposure(key = key, tracker = tracker)
