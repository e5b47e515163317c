/*
 * Wraps another ViewConfiguration so that only the minimum touch target size differs. That size
 * comes from the constructor, while each other property overridden here reads through to the
 * delegate.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.DpSize

/**
 * 委托给另一个 [ViewConfiguration]，仅替换最小触控尺寸。
 */
internal class MinimumTouchTargetViewConfiguration(
    private val delegate: ViewConfiguration,
    override val minimumTouchTargetSize: DpSize,
) : ViewConfiguration {
    /**
     * Getters rather than stored copies, so every access reads the delegate's current value
     * instead of one captured at construction.
     */
    override val doubleTapMinTimeMillis: Long
        get() = delegate.doubleTapMinTimeMillis

    override val doubleTapTimeoutMillis: Long
        get() = delegate.doubleTapTimeoutMillis

    override val handwritingGestureLineMargin: Float
        get() = delegate.handwritingGestureLineMargin

    override val handwritingSlop: Float
        get() = delegate.handwritingSlop

    override val longPressTimeoutMillis: Long
        get() = delegate.longPressTimeoutMillis

    override val maximumFlingVelocity: Float
        get() = delegate.maximumFlingVelocity

    override val minimumFlingVelocity: Float
        get() = delegate.minimumFlingVelocity

    override val touchSlop: Float
        get() = delegate.touchSlop
}
