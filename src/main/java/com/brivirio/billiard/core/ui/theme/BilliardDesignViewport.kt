package com.brivirio.billiard.core.ui.theme

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Stays null when no BilliardDesignViewport is above the caller, so readers must handle a missing
 * viewport.
 */
val LocalBilliardViewportMetrics = staticCompositionLocalOf<BilliardViewportMetrics?> {
    null
}

/**
 * Applies the project's single density policy across the whole Compose tree.
 *
 * Every Compose surface below this point observes one coherent density: portrait phone windows
 * between 360dp and 432dp wide are rescaled so that their width equals the reference width, while
 * other windows keep the system density. Several Compose controls keep minimum touch sizing
 * through `LocalViewConfiguration`, not `LocalDensity`, so a matching view configuration and
 * minimum interactive component size are provided as well, together with the viewport metrics.
 *
 * The maximum width is in this Box's local coordinate system.
 */
@Composable
fun BilliardDesignViewport(
    referenceWidthDp: Float?,
    isInMultiWindowMode: Boolean,
    content: @Composable () -> Unit,
) {
    // Captured before the overrides below, so every calculation starts from the system density and
    // view configuration.
    val currentDensity = LocalDensity.current
    val currentViewConfiguration = LocalViewConfiguration.current
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val resolvedDensity = resolveDesignViewportDensity(
            windowWidthPx = constraints.maxWidth,
            windowHeightPx = constraints.maxHeight,
            systemDensity = currentDensity.density,
            referenceWidthDp = referenceWidthDp,
            isInMultiWindowMode = isInMultiWindowMode,
        )
        // Keeps the system font scale, so only the density changes; remembered so the subtree sees
        // a new Density only when either input changes.
        val requestedDensity = remember(resolvedDensity, currentDensity.fontScale) {
            Density(density = resolvedDensity, fontScale = currentDensity.fontScale)
        }
        val minimumTouchTarget = resolveMinimumTouchTargetDp(
            systemDensity = currentDensity.density,
            targetDensity = resolvedDensity,
        ).dp
        // Sizes are in the resolved density's dp, so a rescaled 1080px-wide window reports 390dp
        // wide.
        val viewportMetrics = remember(constraints.maxWidth, constraints.maxHeight, resolvedDensity) {
            BilliardViewportMetrics(
                width = resolveViewportDimensionDp(
                    sizePx = constraints.maxWidth,
                    targetDensity = resolvedDensity,
                ).dp,
                height = resolveViewportDimensionDp(
                    sizePx = constraints.maxHeight,
                    targetDensity = resolvedDensity,
                ).dp,
            )
        }
        // Remembered so view-configuration readers get a new instance only when the delegate or
        // the target size changes.
        val requestedViewConfiguration = remember(
            currentViewConfiguration,
            minimumTouchTarget,
        ) {
            MinimumTouchTargetViewConfiguration(
                delegate = currentViewConfiguration,
                minimumTouchTargetSize = DpSize(minimumTouchTarget, minimumTouchTarget),
            )
        }

        CompositionLocalProvider(
            LocalDensity provides requestedDensity,
            LocalViewConfiguration provides requestedViewConfiguration,
            LocalMinimumInteractiveComponentSize provides minimumTouchTarget,
            LocalBilliardViewportMetrics provides viewportMetrics,
            content = content,
        )
    }
}

/**
 * Chooses the density used by the Compose subtree.
 *
 * Falls back to the system density when the reference width or the window size is missing or
 * invalid, in multi-window mode, in landscape windows and outside the phone width range.
 */
internal fun resolveDesignViewportDensity(
    windowWidthPx: Int,
    windowHeightPx: Int,
    systemDensity: Float,
    referenceWidthDp: Float?,
    isInMultiWindowMode: Boolean,
): Float {
    val targetWidthOverrideDp = referenceWidthDp
    // Without these guards, zero, negative or non-finite inputs would produce an unusable density
    // or divide by zero.
    if (
        targetWidthOverrideDp == null ||
        targetWidthOverrideDp <= 0f ||
        windowWidthPx <= 0 ||
        windowHeightPx <= 0 ||
        systemDensity <= 0f ||
        !systemDensity.isFinite()
    ) {
        return systemDensity
    }
    // The range check uses system dp, not the reference width: 1080px at 2.75 gives about 392.7dp,
    // which is in range.
    val systemWidthDp = windowWidthPx.toFloat() / systemDensity
    // Only full-screen portrait windows within the phone width range are rescaled to the reference width.
    if (
        !isInMultiWindowMode &&
        windowHeightPx > windowWidthPx &&
        systemWidthDp in
            BilliardDesignViewportDefaults.MIN_WINDOW_WIDTH_DP..
            BilliardDesignViewportDefaults.MAX_WINDOW_WIDTH_DP
    ) {
        // Makes the window exactly the reference width: 1080px / 390dp gives a density of about
        // 2.769.
        return windowWidthPx.toFloat() / targetWidthOverrideDp
    }
    return systemDensity
}

/**
 * Scales the minimum touch target so that it keeps the physical size of
 * [BilliardDesignViewportDefaults.MINIMUM_TOUCH_TARGET_DP] system dp when the target density is
 * smaller than the system density.
 */
internal fun resolveMinimumTouchTargetDp(systemDensity: Float, targetDensity: Float): Float =
    if (
        systemDensity <= 0f ||
        targetDensity <= 0f ||
        !systemDensity.isFinite() ||
        !targetDensity.isFinite()
    ) {
        BilliardDesignViewportDefaults.MINIMUM_TOUCH_TARGET_DP
    } else {
        // System 3.0 and target 2.769 give 48 × 1.083 ≈ 52dp. When the target density is larger,
        // the factor is held at 1, so the target never drops below 48dp.
        BilliardDesignViewportDefaults.MINIMUM_TOUCH_TARGET_DP *
            (systemDensity / targetDensity).coerceAtLeast(1f)
    }

internal fun resolveViewportDimensionDp(sizePx: Int, targetDensity: Float): Float =
    if (sizePx <= 0 || targetDensity <= 0f || !targetDensity.isFinite()) {
        // A zero size stands for any invalid input, so the metrics never hold a negative or
        // infinite dp.
        0f
    } else {
        sizePx / targetDensity
    }
