/*
 * Draws a small bar of fixed size. It is filled with a left-to-right gradient between the theme's
 * two tab indicator colors, and only its top corners are rounded.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 数据中心 Tab：选中态底部短条（默认 32 宽 × 4 高，顶圆角 2 dp）。
 */
@Composable
fun DataGradientTabIndicator(
    modifier: Modifier = Modifier,
    width: Dp = 32.dp,
    height: Dp = 4.dp
) {
    // The caller's modifier comes first in the chain. So a width or height the caller already set
    // takes precedence over the parameters, and any padding it adds sits outside the painted
    // gradient.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        BilliardTheme.colors.tabIndicatorStartColor,
                        BilliardTheme.colors.tabIndicatorEndColor
                    )
                ),
                shape = RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp)
            )
    )
}
