package com.brivirio.billiard.core.ui.component

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/**
 * 构建视频播放页的全局手势监听块。
 *
 * 分为三种区域：
 * - 左侧 1/3：上下滑动控制屏幕亮度
 * - 右侧 1/3：上下滑动控制系统音量
 * - 中间 1/3：上下滑动触发 [onCenterVerticalSwipe]
 *
 * 任意位置左右滑动：快进/快退 15 秒。
 * 每次按下都重新开始一个独立的手势。
 */
internal fun videoGestureHandler(
    isPaused: Boolean,
    showingGuide: MutableState<Boolean>,
    onBrightnessChange: (Float) -> (Float),
    onVolumeChange: (Float) -> (Float),
    onCenterVerticalSwipe: () -> (Unit),
    onSeekForward: () -> (Unit),
    onSeekBackward: () -> (Unit),
    context: Context,
    onTap: () -> (Unit),
    activeZone: MutableState<IndicatorType?>,
    indicatorType: MutableState<IndicatorType?>,
    indicatorValue: MutableFloatState,
    indicatorUpdateCounter: MutableIntState,
    seekOffsetSec: MutableIntState,
    seekUpdateCounter: MutableIntState,
    showingSeekIndicator: MutableState<Boolean>,
): suspend PointerInputScope.() -> (Unit) = {
    if (!isPaused && !showingGuide.value) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            // requireUnconsumed = false lets this handler take the press even if another handler
            // already consumed it.
            down.consume()
            val startX = down.position.x
            val startY = down.position.y
            val w = size.width.toFloat()
            val h = size.height.toFloat()
            // Presses exactly at w/3 or 2w/3 fall into the center zone.
            val zone = when {
                startX < w / 3f -> "left"
                startX > w * 2f / 3f -> "right"
                else -> "center"
            }
            val touchSlop = 20f
            var isVerticalScroll = false
            var isHorizontalScroll = false
            var swipeDecided = false
            // 中间区域上下滑动与快进快退在一次手势中只触发一次
            var actionTriggered = false

            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull()
                if (change == null || !change.pressed) break

                val dx = change.position.x - startX
                val dy = change.position.y - startY

                // The direction is decided once, after either axis moves more than 20px, and is
                // then fixed for the rest of the gesture. If both axes moved equally, it counts as
                // horizontal.
                if (!swipeDecided && (abs(dy) > touchSlop || abs(dx) > touchSlop)) {
                    isVerticalScroll = abs(dy) > abs(dx)
                    isHorizontalScroll = !isVerticalScroll
                    swipeDecided = true
                }

                if (isVerticalScroll) {
                    val dyCurrent = change.position.y - change.previousPosition.y
                    when (zone) {
                        "left" -> {
                            activeZone.value = IndicatorType.Brightness
                            indicatorType.value = IndicatorType.Brightness
                            // dyCurrent is only this event's movement, so each event applies a
                            // small step, and the minus sign makes an upward drag positive. For
                            // example, moving up 54px in a 1080px-high view passes +0.05.
                            indicatorValue.floatValue = onBrightnessChange(-dyCurrent / h)
                            // The counter changes even when the returned value repeats, so
                            // observers still see each update.
                            indicatorUpdateCounter.intValue++
                        }

                        "right" -> {
                            activeZone.value = IndicatorType.Volume
                            indicatorType.value = IndicatorType.Volume
                            indicatorValue.floatValue = onVolumeChange(-dyCurrent / h)
                            indicatorUpdateCounter.intValue++
                        }

                        "center" -> {
                            // 只触发一次（不像亮度/音量是连续拖动），在手指开始移动时就触发
                            if (!actionTriggered) {
                                onCenterVerticalSwipe()
                                actionTriggered = true
                            }
                        }
                    }
                    if (showingGuide.value) showingGuide.value = false
                }

                if (isHorizontalScroll) {
                    if (!actionTriggered) {
                        // After a horizontal decision, |dx| is over 20px, so dx is never zero
                        // here.
                        if (dx > 0) {
                            onSeekForward()
                            seekOffsetSec.intValue = 15
                        } else {
                            onSeekBackward()
                            seekOffsetSec.intValue = -15
                        }
                        seekUpdateCounter.intValue++
                        showingSeekIndicator.value = true
                        actionTriggered = true
                    }
                    if (showingGuide.value) showingGuide.value = false
                }

                // Moves are consumed only after the direction is decided, so smaller movements
                // still reach other handlers.
                if (swipeDecided) { change.consume() }
            }
            activeZone.value = null
            if (showingGuide.value) showingGuide.value = false
            // This runs after every gesture, taps included.
            markVideoGestureGuideShown(context)
            // 未触发滑动时视为单击
            if (!swipeDecided) onTap()
        }
    }
}
