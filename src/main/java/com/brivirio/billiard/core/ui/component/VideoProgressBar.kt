/*
 * Draws a video control bar: a play/pause icon, the current time, a seekable progress track, the
 * total time, optional mini-player and speed text actions, a volume icon and a fullscreen icon.
 * VideoProgressBar keeps two pieces of local state, a drag preview position and a dragging flag. A
 * pointer handler writes to them, and the Canvas and time text read them. While a finger is down,
 * the bar shows the finger position instead of the progress parameter, and onSeek is called only
 * on release. formatDuration turns millisecond values into clock text for both time labels.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * 视频进度条：Canvas 自绘，轨道 + 已播进度 + 白边 drag thumb。
 *
 * 交互：按下即进入拖动态（[onDraggingChange](true) + thumb 放大到 [thumbDraggingDp]），
 * 拖动时 UI 直接显示手指位置；松手后调用 [onSeek]，之后恢复由 [progress] 驱动。
 *
 * @param progress 当前播放位置（毫秒）
 * @param max 总时长（毫秒）
 * @param onSeek 松手后触发，参数为目标位置
 * @param onDraggingChange 拖动 true/false 切换回调
 * @param trackHeight 轨道厚度（触摸区域由 [touchHeight] 决定）
 * @param trackColor 未播放轨道色
 * @param progressColor 已播进度色，也是 thumb 填充色
 * @param thumbNormalDp thumb 常态直径
 * @param thumbDraggingDp 拖动时 thumb 直径
 * @param thumbBorderWidthDp thumb 白边粗细
 * @param thumbBorderColor thumb 边框色
 * @param touchHeight 触摸区域高度
 * @param isVideoFull 全屏模式：加高背景、加大左右边距与按钮间距，并切换全屏图标
 * @param isPlay 播放/暂停图标状态
 * @param isVolume 音量图标状态
 * @param onVideoFullClick 点击全屏按钮，参数为当前显示位置
 * @param onPlayClick 点击播放/暂停
 * @param onVolumeClick 点击音量
 * @param miniPlayerActionLabel 小窗按钮文字，为空时不显示
 * @param onMiniPlayerClick 点击小窗
 * @param speedActionLabel 倍速按钮文字，为空时不显示
 * @param onSpeedClick 点击倍速
 */
@Composable
public fun VideoProgressBar(
    progress: Float,
    max: Float,
    onSeek: (Float) -> Unit,
    modifier: Modifier = Modifier,
    onDraggingChange: (Boolean) -> Unit = {},
    trackHeight: Dp = 4.dp,
    trackColor: Color = Color.White.copy(alpha = 0.6f),
    progressColor: Color = Color(0xFF12B978),
    thumbNormalDp: Dp = 8.dp,
    thumbDraggingDp: Dp = 12.dp,
    thumbBorderWidthDp: Dp = 2.dp,
    thumbBorderColor: Color = Color.White,
    touchHeight: Dp = 44.dp,
    isVideoFull: Boolean = false,
    isPlay: Boolean = true,
    isVolume: Boolean = true,
    onVideoFullClick: ((Long) -> Unit)? = null,
    onPlayClick: (() -> Unit)? = null,
    onVolumeClick: (() -> Unit)? = null,
    miniPlayerActionLabel: String? = null,
    onMiniPlayerClick: (() -> Unit)? = null,
    speedActionLabel: String? = null,
    onSpeedClick: (() -> Unit)? = null,
) {
    // 拖动中的预览位置，-1 表示未在拖动。
    val dragProgress = remember { mutableFloatStateOf(-1f) }
    // Kept separate from dragProgress so the thumb size animation reacts only to press and
    // release, not to every move.
    val isDragging = remember { mutableStateOf(false) }
    // Animates the thumb diameter over 150 ms between thumbNormalDp and thumbDraggingDp, so
    // pressing grows it and releasing shrinks it back.
    val thumbAnimatedDp by animateDpAsState(
        targetValue = if (isDragging.value) thumbDraggingDp else thumbNormalDp,
        animationSpec = tween(durationMillis = 150),
        label = "thumbSize",
    )
    // 拖动中用 UI pointer accumulator；其它情况用 progress param
    val displayProgress = if (dragProgress.floatValue >= 0f) dragProgress.floatValue
    else progress.coerceIn(0f, max.coerceAtLeast(0f))
    // For example, 45000 / 180000 gives 0.25 of the track; a max of zero or less gives 0, which
    // avoids a division by zero.
    val fraction = if (max > 0f) (displayProgress / max).coerceIn(0f, 1f) else 0f
    val pointerInputKey = max // max 变化时重建 pipeline（时长变化时）
    // The handler is rebuilt when the duration or either callback changes, so the gesture code
    // never uses a stale max or callback.
    val handler = remember(pointerInputKey, onDraggingChange, onSeek) {
        PointerInputEventHandler {
            awaitEachGesture {
                // Passing requireUnconsumed = false lets a press start a drag even if another
                // modifier has already consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                val w = size.width.toFloat()
                // Maps a touch x to a position; with a width of 300 px, x = 75 gives 0.25 × 180000
                // = 45000, and x = -20 is clamped to 0.
                fun progressAt(x: Float): Float = (x / w).coerceIn(0f, 1f) * max
                // With no laid-out width or no duration, the gesture ends before any drag state is
                // set, so no seek happens.
                if (w <= 0f || max <= 0f) return@awaitEachGesture
                // 立即进入拖动视觉（thumb anim 立时变大），用户 "一按就看到"。
                isDragging.value = true
                onDraggingChange(true)
                // The thumb jumps to the touch point on press, so a tap with no movement still
                // seeks to the tapped spot on release.
                dragProgress.floatValue = progressAt(down.position.x)
                down.consume()
                // The finally block clears the drag state on release, when the pointer disappears,
                // and when the coroutine is cancelled, so every onDraggingChange(true) is followed
                // by onDraggingChange(false).
                try {
                while (true) {
                    val event = awaitPointerEvent()
                    // If the tracked pointer is no longer in the event, the loop ends without
                    // calling onSeek.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (change.pressed) {
                        dragProgress.floatValue = progressAt(change.position.x)
                        change.consume()
                    } else {
                        // 松手：最终位置 = 持续跟踪中的 dragProgress（change.position 作 fallback）
                        val finalValue = if (dragProgress.floatValue >= 0f) dragProgress.floatValue
                        else progressAt(change.position.x)
                        // onSeek runs before the finally block resets dragProgress, so the caller
                        // receives the target position before the display switches back to the
                        // progress parameter.
                        onSeek(finalValue)
                        change.consume()
                        break
                    }
                }
                } finally {
                // 松手或 pointer 丢失：清除拖动状态。
                dragProgress.floatValue = -1f
                isDragging.value = false
                onDraggingChange(false)
                }
            }
        }
    }

    // The bar is 64 dp tall with 42 dp side padding in fullscreen and 48 dp with 16 dp otherwise,
    // with a gradient from transparent to black (60% alpha when not fullscreen).
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(if(isVideoFull) 64.dp else 48.dp)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        if(isVideoFull) Color(0xFF000000) else Color(0xFF000000).copy(alpha = 0.6f)
                    )
                )
            )
            .padding(horizontal = if(isVideoFull) 42.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // In fullscreen this adds 8 dp above the row, inside the taller 64 dp background.
        Spacer(modifier = Modifier.height(if(isVideoFull) 8.dp else 0.dp))
        // 进度条：Canvas 自绘
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Image(
                painter = painterResource(
                    id = if(isPlay) R.drawable.ic_play_arrow_white_true else R.drawable.ic_play_arrow_white_false
                ),
                contentDescription = "Play/Pause",
                modifier = Modifier
                    .size(24.dp)
                    .clickable( onClick = onPlayClick ?: {}),
            )
            Spacer(
                modifier = Modifier.width(
                    if(isVideoFull) BilliardTheme.dimens.spacingExtraLarge else BilliardTheme.dimens.spacingMedium
                )
            )
            // Reads displayProgress, so while dragging this label shows the finger position rather
            // than the player position.
            Text(
                text = formatDuration(displayProgress.toLong()),
                modifier = Modifier.align(Alignment.CenterVertically).padding(top = 0.5.dp),
                color = Color.White,
                style = BilliardTheme.typography.caption.asSingleLine(),
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))

            // Its height is touchHeight, not trackHeight, so the hit area (44 dp by default) is
            // much taller than the visible 4 dp track.
            Canvas(
                modifier = Modifier
                    .weight(1f)
                    .height(touchHeight)
                    .pointerInput(pointerInputKey, handler),
            ) {
                val trackH = trackHeight.toPx()
                // Centers the track vertically; for example, a 44 dp canvas with a 4 dp track
                // gives a top offset of 20 dp.
                val trackY = (size.height - trackH) / 2f
                drawRoundRect(
                    color = trackColor,
                    topLeft = Offset(0f, trackY),
                    size = Size(size.width, trackH),
                    cornerRadius = CornerRadius(trackH / 2f),
                )
                val progressWidth = size.width * fraction
                // At fraction 0 no progress bar is drawn, so only the thumb marks the start.
                if (progressWidth > 0f) {
                    drawRoundRect(
                        color = progressColor,
                        topLeft = Offset(0f, trackY),
                        size = Size(progressWidth, trackH),
                        cornerRadius = CornerRadius(trackH / 2f),
                    )
                }
                if (size.width > 0f) {
                    val thumbRPx = thumbAnimatedDp.toPx() / 2f
                    // The thumb center is clamped so the whole circle stays inside the canvas;
                    // with a width of 300 px and a radius of 6 px it moves between 6 and 294. A
                    // canvas narrower than the thumb diameter centers it instead.
                    val thumbCx = if (size.width < thumbRPx * 2f) size.width / 2f
                    else progressWidth.coerceIn(thumbRPx, size.width - thumbRPx)
                    val thumbCy = size.height / 2f
                    // The fill is drawn first and then the stroke on the same radius, so the
                    // border covers the edge of the fill, with half its width outside the fill.
                    drawCircle(color = progressColor, radius = thumbRPx,
                        center = Offset(thumbCx, thumbCy))
                    drawCircle(color = thumbBorderColor, radius = thumbRPx,
                        center = Offset(thumbCx, thumbCy),
                        style = Stroke(width = thumbBorderWidthDp.toPx()))
                }
            }

            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            // A negative max is shown as 00:00.
            Text(
                text = formatDuration(max.toLong().coerceAtLeast(0L)),
                modifier = Modifier.align(Alignment.CenterVertically).padding(top = 0.5.dp),
                color = Color.White,
                style = BilliardTheme.typography.caption.asSingleLine(),
            )


            // A null or blank label hides both the action and its leading spacer.
            if (!miniPlayerActionLabel.isNullOrBlank()) {
                Spacer(
                    modifier = Modifier.width(
                        if(isVideoFull) BilliardTheme.dimens.spacingExtraLarge else BilliardTheme.dimens.spacingMedium
                    )
                )
                Text(
                    text = miniPlayerActionLabel,
                    modifier = Modifier.clickable( onClick = { onMiniPlayerClick?.invoke() }),
                    color = Color.White,
                    style = BilliardTheme.typography.body2.asSingleLine(),
                )
            }

            if (!speedActionLabel.isNullOrBlank()) {
                Spacer(modifier = Modifier.width(if(isVideoFull) BilliardTheme.dimens.spacingExtraLarge else 12.dp))
                Text(
                    text = speedActionLabel,
                    modifier = Modifier.clickable( onClick = { onSpeedClick?.invoke() }),
                    color = Color(0xFF12B978),
                    style = BilliardTheme.typography.body2.asSingleLine(),
                )
            }

            Spacer(modifier = Modifier.width(if(isVideoFull) BilliardTheme.dimens.spacingExtraLarge else 12.dp))
            Image(
                painter = painterResource(
                    id = if(isVolume) R.drawable.ic_volume_cross_true else R.drawable.ic_volume_cross_false
                ),
                contentDescription = "Volume",
                modifier = Modifier
                    .size(24.dp)
                    .clickable( onClick = { onVolumeClick?.invoke() }),
            )
            Spacer(modifier = Modifier.width(if(isVideoFull) BilliardTheme.dimens.spacingExtraLarge else 12.dp))
            // The click passes displayProgress truncated to Long, so during a drag the finger
            // position is handed over.
            Image(
                painter = painterResource(
                    id = if(isVideoFull) R.drawable.ic_fullscreen_true else R.drawable.ic_fullscreen_false
                ),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp)
                    .padding(2.dp)
                    .clickable( onClick = { onVideoFullClick?.invoke(displayProgress.toLong()) }),
            )
        }
    }
}

/**
 * With 45000 of 180000 ms, the thumb sits at a quarter of the track and the labels read 00:45 and
 * 03:00.
 */
@Preview(name = "VideoProgressBar · Paused")
@Composable
private fun PreviewVideoProgressBarPaused() {
    Box(contentAlignment = Alignment.TopStart,) {
        VideoProgressBar(
            progress = 45_000f,
            max = 180_000f,
            onSeek = {},
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            miniPlayerActionLabel = "小窗",
            speedActionLabel = "小窗",
        )
    }
}

/**
 * Integer division drops any remaining milliseconds; 3725000 ms is 3725 s, which formats as
 * 01:02:05, and 45000 ms formats as 00:45.
 */
private fun formatDuration(millis: Long): String {
    val totalSeconds = millis / 1000L
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    // Hours appear only when they are non-zero, so durations under an hour use the shorter mm:ss
    // form.
    return if (hours > 0L) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}
