/*
 * Supplies the app's theme values through composition locals and reads them back through the
 * BilliardTheme object. The composable provides Billiard colors, typography and dimens together
 * with a Density whose font scale merges the system and app scales. It then wraps MaterialTheme,
 * and inside that it turns off ripple and overscroll for the content.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * 设计系统
 *
 * 统一入口，通过 CompositionLocal 提供颜色、字体、尺寸。
 * 业务代码中使用 BilliardTheme.colors.xxx / typography.xxx / dimens.xxx
 */
object BilliardTheme {
    /**
     * Outside any BilliardTheme call this returns the default LightBilliardColors given to
     * staticCompositionLocalOf rather than failing.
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

/**
 * Billiard App Material 3 主题。
 *
 * - 亮色：使用 BilliardPalette 映射。
 * - 暗色：Material 使用默认暗色方案，Billiard 颜色仍沿用亮色。
 * - 字号：应用级别字号缩放系数会在 Density.fontScale 上与系统缩放相乘后生效。
 *
 * 通过 LocalBilliardColors/LocalBilliardTypography/LocalBilliardDimens 提供主题值。
 */
@Composable
fun BilliardTheme(
    darkTheme: Boolean = false,
    fontSizeScale: Float = 1.0f,
    content: @Composable () -> Unit
) {
    // Read before LocalDensity is replaced below, so a nested BilliardTheme sees the already
    // merged scale and multiplies again: system 1.3 with app 1.2 gives 1.56, and a nested call
    // with 1.2 then gives 1.872.
    val baseDensity = LocalDensity.current
    val mergedFontScale = combineFontScales(
        systemFontScale = baseDensity.fontScale,
        appFontScale = fontSizeScale
    )
    CompositionLocalProvider(
        LocalBilliardColors provides LightBilliardColors,
        LocalBilliardTypography provides BilliardTypography(),
        LocalBilliardDimens provides BilliardDimens(),
        LocalDensity provides Density(
            density = baseDensity.density,
            fontScale = mergedFontScale
        )
    ) {
        // The inner provider sits inside MaterialTheme so that its null ripple configuration and
        // NoClickIndication override the indication MaterialTheme installs.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColors else LightColors,
            content = {
                CompositionLocalProvider(
                    LocalRippleConfiguration provides null,
                    LocalIndication provides NoClickIndication,
                    LocalOverscrollFactory provides null,
                    content = content
                )
            }
        )
    }
}

/**
 * Arguments are positional, so their order must match the BilliardColors constructor; apart from
 * divider, the values mirror LightColors.
 */
val LightBilliardColors = BilliardColors(
    BilliardPalette.greenAccent,
    Color.White,
    BilliardPalette.background,
    Color.White,
    BilliardPalette.textPrimary,
    BilliardPalette.divider,
    BilliardPalette.errorRed
)

val LocalBilliardColors: ProvidableCompositionLocal<BilliardColors> =
    staticCompositionLocalOf { LightBilliardColors }

val LocalBilliardTypography = staticCompositionLocalOf { BilliardTypography() }

val LocalBilliardDimens = staticCompositionLocalOf { BilliardDimens() }

private val LightColors = lightColorScheme(
    primary = BilliardPalette.greenAccent,
    onPrimary = Color.White,
    background = BilliardPalette.background,
    surface = Color.White,
    onSurface = BilliardPalette.textPrimary,
    error = BilliardPalette.errorRed
)

/**
 * Built from Material defaults only, so no BilliardPalette value reaches the dark Material scheme.
 */
private val DarkColors = darkColorScheme()

/**
 * 合并系统与应用字号缩放系数。
 */
internal fun combineFontScales(systemFontScale: Float, appFontScale: Float): Float =
    systemFontScale * appFontScale
