package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

private val DoubleTapHeartColor = Color(0xFFFF4D8D)

// Heart that pops up where the viewer double-taps; it scales and fades, then reports back.
@Composable
private fun DoubleTapHeartOverlay(trigger: Int, position: Offset, onFinished: () -> Unit) {
    val density = LocalDensity.current
    val sizePx = with(density) { 48.dp.toPx() }
    val scale = remember { Animatable(0.2f) }
    val alpha = remember { Animatable(0f) }

    // A new trigger value cancels the running sequence and restarts it, so onFinished is never
    // called for an interrupted pop. The snaps reset a repeat tap to small and invisible.
    LaunchedEffect(trigger) {
        scale.snapTo(0.2f)
        alpha.snapTo(0f)
        // Waits for both the fade-in and the grow to 1.2 before the settle back to 1 begins.
        coroutineScope {
            launch { alpha.animateTo(1f) }
            launch { scale.animateTo(1.2f) }
        }
        scale.animateTo(
            targetValue = 1f,
            animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium),
        )
        delay(150)
        coroutineScope {
            launch { alpha.animateTo(0f) }
            launch { scale.animateTo(1.3f) }
        }
        onFinished()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        val halfPx = sizePx / 2f
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier
                .offset {
                    // Shifts by half the 48dp box so the heart is centred on the tap. At density 2
                    // a tap at (200, 300) puts the top-left at (152, 252).
                    IntOffset(
                        x = (position.x - halfPx).roundToInt(),
                        y = (position.y - halfPx).roundToInt(),
                    )
                }
                .size(48.dp)
                .graphicsLayer {
                    // Read inside the layer block so each animation frame redraws without
                    // recomposing or moving the layout.
                    scaleX = scale.value
                    scaleY = scale.value
                    this.alpha = alpha.value
                },
            tint = DoubleTapHeartColor,
        )
    }
}
