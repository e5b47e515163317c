/*
 * Draws a video seek bar in Jetpack Compose from a caller-owned position and length in
 * milliseconds, with an optional time label and an optional full-screen toggle at the right end.
 * Track, filled part and thumb are all painted by one Canvas from resolvedFraction. While the user
 * drags, a local dragProgress overrides the incoming progress, so the thumb follows the finger and
 * the caller hears only one onSeek, on release. Taps call onSeek at once. The caller must feed the
 * new progress back for the bar to move after a seek.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 视频播放进度条。
 *
 * 行为：
 *  - 细轨道（默认 4dp）+ 可选时间显示（mm:ss / hh:mm:ss）
 *  - 拖动时拖动点动画放大，松手后 150ms 内缩回
 *  - 点击轨道直接跳转到对应位置
 *  - 提供 onVideoFullClick 时右侧显示全屏 / 关闭按钮
 *
 * @param progress 当前播放进度（毫秒）
 * @param max 总时长（毫秒）
 * @param onSeek 跳转回调（毫秒）
 * @param showTime 是否显示时间文本
 */
@Composable
fun VideoProgressBar2(
    progress: Float,
    max: Float,
    onSeek: (Float) -> Unit,
    modifier: Modifier = Modifier,
    showTime: Boolean = false,
    /** 轨道高度（默认 4dp） */
    trackHeight: Dp = 4.dp,
    /** 进度条未走完的底色轨道（默认白色 60% 透明度） */
    trackColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.6f),
    /** 进度条已走完的进度色 */
    progressColor: Color = Color(0xFF12B978),
    /** 拖动点直径 */
    thumbNormalDp: Dp = 8.dp,
    /** 拖动时放大后的拖动点直径 */
    thumbDraggingDp: Dp = 16.dp,
    /** 拖动点外圈宽度 */
    thumbBorderWidthDp: Dp = 2.dp,
    /** 拖动点外圈色（默认白） */
    thumbBorderColor: Color = Color.White,
    isVideoFull: Boolean = false,
    onVideoFullClick: ((Long) -> Unit)? = null
) {
    // Position in milliseconds while a drag is in progress; -1 is the sentinel for "not dragging",
    // and every read checks it with >= 0.
    var dragProgress by remember { mutableFloatStateOf(-1f) }
    // Width of the inner track box in pixels, written by onSizeChanged. Gesture handlers turn
    // touch x into a fraction of it and skip the update while it is still 0, before first layout.
    var trackWidthPx by remember { mutableIntStateOf(0) }

    // True from drag start until end or cancel; it only drives the thumb size animation between
    // thumbNormalDp and thumbDraggingDp.
    var isActive by remember { mutableStateOf(false) }

    // 拖动点直径动画（150ms）
    val thumbSizeAnimated by animateDpAsState(
        targetValue = if (isActive) thumbDraggingDp else thumbNormalDp,
        animationSpec = tween(durationMillis = 150),
        label = "thumbSize"
    )

    // 当前显示进度（拖动中优先用 dragProgress，否则用真实 progress）
    val displayProgress = if (dragProgress >= 0f) dragProgress else progress.coerceIn(0f, max.coerceAtLeast(0f))

    // 当前进度比例
    val resolvedFraction = if (max > 0f) (displayProgress / max).coerceIn(0f, 1f) else 0f

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 时间显示（mm:ss / hh:mm:ss）
        if (showTime) {
            // The label follows displayProgress, so during a drag it shows the dragged time rather
            // than the playing time; for the previews it reads "00:45 / 03:00".
            Text(
                text = "${formatDuration(displayProgress.toLong())} / ${formatDuration(max.toLong())}",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(10.dp))
        }

        // 进度轨道容器
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(thumbDraggingDp + 8.dp)
                .background(Color(0x80000000))
                .padding(horizontal = 8.dp)
        ) {
            // Its height leaves room for the enlarged thumb plus a margin, so the thumb is not
            // clipped when it grows to thumbDraggingDp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((thumbDraggingDp + 4.dp))
                    .align(Alignment.Center)
                    .onSizeChanged { trackWidthPx = it.width }
            ) {
                // 主轨道 + 进度条 + 拖动点（Canvas 一次绘完）
                Canvas(
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(max) {
                            // Keyed on max, so the detectors restart with the new length whenever
                            // max changes; trackWidthPx is read through state on each event, so it
                            // needs no key.
                            detectHorizontalDragGestures(
                                onDragStart = { offset ->
                                    isActive = true
                                    if (trackWidthPx > 0) {
                                        // Example: trackWidthPx 400, touch at x 100, max 180000
                                        // gives 0.25 × 180000 = 45000 ms. If the width is still 0,
                                        // dragProgress stays -1 and the release will not seek.
                                        dragProgress = (offset.x / trackWidthPx).coerceIn(0f, 1f) * max
                                    }
                                },
                                onDragEnd = {
                                    if (dragProgress >= 0f) {
                                        // Seek is reported only on release, and only when a
                                        // position was actually recorded; resetting to -1
                                        // afterwards hands the display back to the caller's
                                        // progress.
                                        onSeek(dragProgress)
                                    }
                                    isActive = false
                                    dragProgress = -1f
                                },
                                onDragCancel = {
                                    isActive = false
                                    dragProgress = -1f
                                },
                                onHorizontalDrag = { change, _ ->
                                    change.consume()
                                    if (trackWidthPx > 0) {
                                        // Clamping to 0..1 keeps a finger dragged past either end
                                        // at 0 or max.
                                        dragProgress = (change.position.x / trackWidthPx).coerceIn(0f, 1f) * max
                                    }
                                }
                            )
                        }
                        .pointerInput(max) {
                            // A tap seeks directly without touching dragProgress, so the thumb
                            // jumps only once the caller supplies the new progress.
                            detectTapGestures { offset ->
                                if (trackWidthPx > 0) {
                                    val frac = (offset.x / trackWidthPx).coerceIn(0f, 1f)
                                    onSeek(frac * max)
                                }
                            }
                        }
                ) {
                    // The Canvas draws in pixels, so the Dp inputs are converted here with the
                    // current density.
                    val trackHeightPx = trackHeight.toPx()
                    val w = size.width
                    // Top of the track, chosen so the thin track is vertically centred in the
                    // taller box that also holds the thumb.
                    val cy = (size.height - trackHeightPx) / 2f
                    val cornerR = trackHeightPx / 2f

                    // 主轨道（底色圆角胶囊）
                    drawRoundRect(
                        color = trackColor,
                        topLeft = Offset(0f, cy),
                        size = Size(w, trackHeightPx),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(cornerR, cornerR)
                    )

                    // 进度条（已走完段）
                    val progressWidthPx = w * resolvedFraction
                    // Skipping a zero-width rect avoids drawing a filled cap at 0 % progress.
                    if (progressWidthPx > 0f) {
                        drawRoundRect(
                            color = progressColor,
                            topLeft = Offset(0f, cy),
                            size = Size(progressWidthPx, trackHeightPx),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(cornerR, cornerR)
                        )
                    }

                    // 拖动点（实心圆 + 外圈）
                    if (w > 0f) {
                        // The radius follows the animated diameter, so the thumb grows and shrinks
                        // over 150 ms.
                        val thumbR = thumbSizeAnimated.toPx() / 2f
                        // When the track is narrower than the thumb, no clamp range exists (thumbR
                        // would exceed w - thumbR), so the thumb is centred instead.
                        val thumbX = if (w < thumbR * 2f) {
                            w / 2f
                        } else {
                            // Keeps the whole circle inside the track. With a 4 px radius on a 300
                            // px track, 0 % puts the centre at 4 and 100 % at 296, not at 0 or
                            // 300.
                            progressWidthPx.coerceIn(thumbR, w - thumbR)
                        }
                        val thumbY = size.height / 2f

                        // 实心圆
                        drawCircle(
                            color = progressColor,
                            radius = thumbR,
                            center = Offset(thumbX, thumbY)
                        )
                        // 外圈（描边）
                        drawCircle(
                            color = thumbBorderColor,
                            radius = thumbR,
                            center = Offset(thumbX, thumbY),
                            style = Stroke(width = thumbBorderWidthDp.toPx())
                        )
                    }
                }
            }

          // 未提供回调时不显示全屏按钮
          if(onVideoFullClick != null) {
                // Drawn in the outer box aligned to the end, so it sits over the right part of the
                // track area; "×" is shown when isVideoFull, otherwise "⛶".
                Text(
                    text = if (isVideoFull) "×" else "⛶",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .width(if (isVideoFull) 50.dp else 40.dp)
                        .clickable {
                            // Passes the shown position in whole milliseconds, which is the
                            // dragged position if a drag is in progress.
                            onVideoFullClick(
                                displayProgress.toLong()
                            )
                        },
                    color = Color.White,
                    fontSize = 24.sp,
                    textAlign = TextAlign.End
                )
            }

        }
    }
}

/**
 * 格式化毫秒数为 mm:ss（< 1h）或 hh:mm:ss（≥ 1h）。
 */
private fun formatDuration(ms: Long): String {
    // Integer division drops any partial second, so 59999 ms prints as 00:59.
    val totalSecs = ms / 1000
    val hours = totalSecs / 3600
    // Worked example: 3725000 ms gives 3725 s, hours 1, minutes 125 / 60 = 2 and seconds 5, which
    // prints "01:02:05".
    val mins = (totalSecs % 3600) / 60
    val secs = totalSecs % 60
    // The hours field appears only from one hour up, so the width of the label changes at that
    // point.
    return if (hours > 0) {
        "%02d:%02d:%02d".format(hours, mins, secs)
    } else {
        "%02d:%02d".format(mins, secs)
    }
}

/**
 * Renders a bar at 45 s of 3 min, so the fill and thumb sit a quarter of the way along, with the
 * time label above.
 */
@Preview
@Composable
private fun PreviewVideoProgressBarPaused() {
    VideoProgressBar2(
        progress = 45_000f,
        max = 180_000f,
        onSeek = {},
        showTime = true
    )
}

/**
 * Same values as the preview above but with showTime off, so only the track, fill and thumb are
 * drawn.
 */
@Preview
@Composable
private fun PreviewVideoProgressBarPlaying() {
    VideoProgressBar2(
        progress = 45_000f,
        max = 180_000f,
        onSeek = {},
        showTime = false
    )
}
