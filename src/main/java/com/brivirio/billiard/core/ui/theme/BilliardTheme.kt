package com.brivirio.billiard.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * 设计系统
 *
 * 统一入口，通过 CompositionLocal 提供颜色、字体、尺寸。
 * 业务代码中使用 BilliardTheme.colors.xxx / typography.xxx / dimens.xxx
 */
object BilliardTheme {
    /**
     * Each getter reads the nearest provided CompositionLocal, so it works only during
     * composition.
     */
    val colors: BilliardColors
        @Composable
        @ReadOnlyComposable
        get() = LocalBilliardColors.current

    val typography: BilliardTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalBilliardTypography.current

    val dimens: BilliardDimens
        @Composable
        @ReadOnlyComposable
        get() = LocalBilliardDimens.current
}
