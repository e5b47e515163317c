/*
 * Works out the on-screen keyboard height in pixels and shares it with composables below it
 * through LocalImeBottomPx. ProvideBilliardImeBottom collects four readings: Compose's ime inset,
 * the root view's ime inset, a visible-frame gap refreshed on every global layout, and a gap
 * reported by a popup probe. resolveImeBottomPx merges these readings into one value.
 * billiardImeBottom, billiardImeBottomPx and the padding modifiers read that value, and fall back
 * to WindowInsets.ime when no provider sets it.
 */
package com.brivirio.billiard.core.ui.ime

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** 负为未提供；≥0 为键盘高度（px），0 表示收起。 */
val LocalImeBottomPx = compositionLocalOf { -1 }

/**
 * A reading must exceed this margin before it counts as an open keyboard, so small gaps are
 * ignored.
 */
private val MinKeyboardExtraDp = 64.dp

@Composable
fun ProvideBilliardImeBottom(content: @Composable () -> Unit) {
    val view = LocalView.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val composeImeBottom = WindowInsets.ime.getBottom(density)
    val navigationBottom = WindowInsets.navigationBars.getBottom(density)
    val minKeyboardExtraPx = with(density) { MinKeyboardExtraDp.roundToPx() }
    // These three states are written by the listener and the probe outside composition, and each
    // write recomposes this provider.
    var visibleFrameGap by remember { mutableIntStateOf(0) }
    var insetImeBottom by remember { mutableIntStateOf(0) }
    var popupFrameGap by remember { mutableIntStateOf(0) }

    // Keyed on the view, so a new view removes the old listener and registers a fresh one on the
    // new root.
    DisposableEffect(view) {
        val rootView = view.rootView
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            visibleFrameGap = visibleFrameBottomGapPx(rootView)
            insetImeBottom = ViewCompat.getRootWindowInsets(rootView)
                ?.getInsets(WindowInsetsCompat.Type.ime())
                ?.bottom
                ?: 0
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Runs the listener once straight away, so the readings are filled before the next layout
        // pass.
        listener.onGlobalLayout()
        onDispose { rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }

    DisposableEffect(context) {
        val activity = context.findActivityOrNull()
        if (activity == null) {
            // With no Activity in the wrapper chain no probe starts, and popupFrameGap keeps its
            // value, 0 unless set earlier.
            return@DisposableEffect onDispose {}
        }
        val probe = KeyboardHeightPopupProbe(activity) { popupFrameGap = it }
        probe.start()
        onDispose { probe.stop() }
    }

    // The result is recomputed only when one of these six inputs changes.
    val imeBottomPx = remember(
        composeImeBottom,
        insetImeBottom,
        visibleFrameGap,
        popupFrameGap,
        navigationBottom,
        minKeyboardExtraPx,
    ) {
        resolveImeBottomPx(
            composeImeBottom = composeImeBottom,
            insetImeBottom = insetImeBottom,
            visibleFrameGap = visibleFrameGap,
            popupFrameGap = popupFrameGap,
            navigationBarBottom = navigationBottom,
            minKeyboardExtraPx = minKeyboardExtraPx,
        )
    }

    CompositionLocalProvider(LocalImeBottomPx provides imeBottomPx, content = content)
}

@Composable
fun billiardImeBottom(): Dp {
    val density = LocalDensity.current
    val px = LocalImeBottomPx.current
    val composeBottom = WindowInsets.ime.getBottom(density)
    // Negative means no provider above, so Compose's own ime inset is used.
    val resolved = if (px < 0) composeBottom else px
    return with(density) { resolved.toDp() }
}

/** 与 [billiardImeBottom] 相同，返回像素，便于滚动/避让计算。 */
@Composable
fun billiardImeBottomPx(): Int {
    val density = LocalDensity.current
    val px = LocalImeBottomPx.current
    val composeBottom = WindowInsets.ime.getBottom(density)
    return if (px < 0) composeBottom else px
}

/**
 * 布局在键盘上方（键盘收起时仅为 0，不额外加导航栏高度）。
 *
 * 键盘高度综合 [WindowInsets.ime]、根布局可见区域与 Popup 占位得出。
 */
fun Modifier.billiardImePadding(): Modifier = composed {
    val imeBottom = billiardImeBottom()
    this.padding(bottom = imeBottom)
}

/**
 * 键盘未展开时与底部导航栏对齐；键盘展开时放大到键盘高度，底栏/快捷操作不压在键盘上方。
 */
fun Modifier.billiardImeOrNavPadding(): Modifier = composed {
    val density = LocalDensity.current
    val imeBottom = billiardImeBottom()
    val navigationBottom = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
    // Uses whichever is larger, so the bottom never drops under the navigation bar.
    this.padding(bottom = maxOf(imeBottom, navigationBottom))
}

/**
 * Prefers the larger of the two inset readings and only swaps in a frame or popup measurement when
 * that measurement is clearly bigger.
 */
fun resolveImeBottomPx(
    composeImeBottom: Int,
    insetImeBottom: Int,
    visibleFrameGap: Int,
    popupFrameGap: Int,
    navigationBarBottom: Int,
    minKeyboardExtraPx: Int,
): Int {
    val insetBottom = maxOf(composeImeBottom, insetImeBottom)
    val frameBottom = when {
        // At density 2 the margin is 128px; with a 100px nav bar a visible gap counts only above
        // 228px.
        visibleFrameGap > navigationBarBottom + minKeyboardExtraPx -> visibleFrameGap
        else -> 0
    }
    val popupBottom = when {
        popupFrameGap > minKeyboardExtraPx -> popupFrameGap
        else -> 0
    }
    val measured = maxOf(frameBottom, popupBottom)
    return when {
        insetBottom > minKeyboardExtraPx ->
            if (measured > navigationBarBottom + insetBottom && measured >= insetBottom * 2) {
                measured
            } else {
                insetBottom
            }
        else -> measured
    }
}

/**
 * Unwraps ContextWrapper layers one by one until it reaches an Activity, and returns null when the
 * chain ends without one.
 */
private tailrec fun Context.findActivityOrNull(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivityOrNull()
    else -> null
}
