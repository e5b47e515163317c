/*
 * Shows "live" badges, each a signal graphic next to a single-line white label, centred in a Box
 * whose size, background and clipping come from the caller's modifier. The first badge uses a
 * static tinted icon. The second uses LiveSignalBars, where an infinite transition moves a phase
 * from 0 to 1 and every frame redraws three bars from a sine wave. The preview renders the second
 * badge on a rounded red pill.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlin.math.PI
import kotlin.math.sin

/**
 * The same contentDescription is both the icon's accessibility text and the visible label. A null
 * value becomes an empty string, so the icon and the spacer still render.
 */
@Composable
fun BilliardLiveBadge(
    contentDescription: String? = null,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_match_live_signal_white),
                contentDescription = contentDescription.orEmpty(),
                modifier = Modifier.size(10.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = contentDescription.orEmpty(),
                color = Color.White,
                style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
            )
        }
    }
}

/**
 * Same layout as BilliardLiveBadge, but with animated bars in place of the icon and the
 * labelExtraSmall style; contentDescription feeds only the Text.
 */
@Composable
fun BilliardLiveBadge2(
    contentDescription: String? = null,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            LiveSignalBars()
            Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = contentDescription.orEmpty(),
                color = Color.White,
                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
            )
        }
    }
}

/**
 * The caller's modifier comes before the fixed LiveSignalBarsLayout.size, so the bars always draw
 * at that size.
 */
@Composable
internal fun LiveSignalBars(
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    // The transition is remembered across recompositions. Because phase is read only inside the
    // Canvas draw block, each animation tick triggers a redraw.
    val transition = rememberInfiniteTransition(label = "live_signal")
    // Restart jumps from 1 back to 0 without a visible step because the sine below has a period of
    // exactly 1 in phase.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = LiveSignalBarsLayout.DurationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "live_signal_phase"
    )
    Canvas(
        modifier = modifier.size(LiveSignalBarsLayout.size)
    ) {
        // Three bottom-aligned bars whose heights follow a phase-shifted sine wave
        val barWidth = size.width / LiveSignalBarsLayout.Viewport * LiveSignalBarsLayout.BarWidthUnits
        // Since the gap equals the bar width, bar i starts at x = 2·i·barWidth.
        val gap = barWidth
        val heights = List(LiveSignalBarsLayout.BarCount) { index ->
            val wave = sin((phase + index / 3f) * (PI * 2f).toFloat())
            // (wave+1)/2 maps the wave into 0..1, so the height fraction ranges from
            // MinHeightFraction to MinHeightFraction+0.72. For example, wave 0 gives
            // MinHeightFraction+0.36.
            val normalized = LiveSignalBarsLayout.MinHeightFraction + 0.72f * ((wave + 1f) / 2f)
            size.height * normalized
        }
        // Setting y to size.height − height aligns the bars at the bottom. The corner radius is
        // capped at half the height so that short bars stay valid rounded rectangles.
        heights.forEachIndexed { index, height ->
            drawRoundRect(
                color = color,
                topLeft = Offset(x = index * (barWidth + gap), y = size.height - height),
                size = Size(width = barWidth, height = height),
                cornerRadius = CornerRadius(
                    x = (barWidth / 2f).coerceAtMost(height / 2f),
                    y = (barWidth / 2f).coerceAtMost(height / 2f)
                )
            )
        }
    }
}


@Preview
@Composable
fun BilliardLiveBadgePreview(){
    BilliardLiveBadge2(
        contentDescription = "直播中",
        modifier = Modifier
            .height(20.dp)
            .width(62.dp)
            .background(
                color = Color(0XFFD64B3D),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
            )
            .clip(shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
    )
}
