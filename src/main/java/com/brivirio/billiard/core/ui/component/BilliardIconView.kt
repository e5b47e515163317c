/*
 * Draws an image cropped to fill a box and layers a two-color linear gradient over its full area,
 * running top to bottom by default or left to right when isHorizontal is true.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

/**
 * painterId must be a resource id that painterResource accepts; the modifier sets the box size,
 * and both layers fill that size.
 */
@Composable
fun ImageWithGradientOverlay(
    painterId: Int,
    startColor: Color,
    endColor: Color,
    modifier: Modifier,
    isHorizontal: Boolean = false
) {
    // Box draws its children in order, so the gradient box comes second to sit on top of the
    // image; the infinite end offset makes the gradient stretch to the box's far edge.
    Box(modifier = modifier) {
        // 原始图片
        Image(
            painter = painterResource(painterId),
            contentDescription = "Background Image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 渐变覆盖层
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            startColor,
                            endColor
                        ),
                        start = Offset(0f, 0f),
                        end = if (isHorizontal) Offset(Float.POSITIVE_INFINITY, 0f)
                        else Offset(0f, Float.POSITIVE_INFINITY)
                    )
                )
        )
    }
}
