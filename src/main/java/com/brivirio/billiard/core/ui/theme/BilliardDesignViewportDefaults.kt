package com.brivirio.billiard.core.ui.theme

/**
 * The 360–432dp range is inclusive at both ends; a window exactly 360dp or 432dp wide is still
 * rescaled.
 */
object BilliardDesignViewportDefaults {
    /** The app's base visual target is a 390dp-wide phone viewport. */
    const val REFERENCE_WIDTH_DP: Float = 390f

    /** Phones from 360dp to 432dp wide are treated as one design viewport family. */
    const val MIN_WINDOW_WIDTH_DP: Float = 360f
    const val MAX_WINDOW_WIDTH_DP: Float = 432f

    /** Keep the shared interactive affordance at Material's standard minimum target size. */
    const val MINIMUM_TOUCH_TARGET_DP: Float = 48f
}
