/*
 * Draws a round, half-transparent black button that shows a drawable icon when isPaused is true
 * and two white rounded bars otherwise. Every inner measure scales from the size parameter, so the
 * glyph keeps its proportions at any button size. The button holds no state: a click only calls
 * onClick, and the caller must flip isPaused itself.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

@Composable
fun VideoPlayStateCenterButton(
    isPaused: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
) {
    // The caller's modifier comes first, so size and clickable are added after anything it sets.
    // The corner radius comes from the theme's radiusCircle dimension.
    Surface(
        modifier = modifier
            .size(size)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
        color = Color.Black.copy(alpha = 0.5f),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            if (isPaused) {
                Icon(
                    painter = painterResource(R.drawable.ic_play_arrow_white_false),
                    contentDescription = null,
                    modifier = Modifier.size(size * 0.55f),
                    tint = Color.White,
                )
            }
            else {
                // With the default 48.dp, each bar is 4.8dp wide and 17.28dp tall, and the 6.24dp
                // gap makes the pair 15.84dp wide, centered by the Box.
                val barWidth = size * 0.1f
                val barHeight = size * 0.36f
                Row(
                    horizontalArrangement = Arrangement.spacedBy(size * 0.13f),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(2) {
                        // Clipping to half the bar width rounds the bar ends fully, and clip comes
                        // before background so the fill is cut to that shape.
                        Box(
                            modifier = Modifier
                                .size(barWidth, barHeight)
                                .clip(RoundedCornerShape(barWidth / 2))
                                .background(Color.White),
                        )
                    }
                }
            }
        }
    }
}
