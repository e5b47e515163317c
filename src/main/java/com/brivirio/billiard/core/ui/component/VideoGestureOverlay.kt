/*
 * Turns touches on a video surface into brightness, volume, seek, tap and center-swipe actions,
 * and draws the feedback for them. VideoGestureOverlay stacks the caller's content, a full-size
 * gesture layer, a one-time guide and two auto-hiding indicators in one Box. The gesture layer
 * writes shared state holders that the indicators read, and counter keys restart the indicators'
 * hide timers. videoGestureHandler is a separate raw-pointer version that writes the same kinds of
 * holders, passed in by its caller. The brightness, volume and guide-flag helpers work directly on
 * the window, AudioManager and SharedPreferences.
 */
package com.brivirio.billiard.core.ui.component

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideKey
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideStore
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
        // awaitEachGesture restarts this body for each new press, so every local below starts
        // fresh per gesture. The isPaused and showingGuide checks above run once, when the block
        // starts, and are not repeated for each gesture.
        awaitEachGesture {
            // requireUnconsumed = false accepts a press even if another handler already consumed
            // it. Consuming it here marks it for any handler that checks.
            val down = awaitFirstDown(requireUnconsumed = false)
            down.consume()
            val startX = down.position.x
            val startY = down.position.y
            // size is the pointer input area in pixels and is read at each press, so zones follow
            // any resize.
            val w = size.width.toFloat()
            val h = size.height.toFloat()
            // The zone comes only from the press point. With w = 1080, x < 360 is left, x > 720 is
            // right, and anything else is center. Moving across thirds later does not change it.
            val zone = when {
                startX < w / 3f -> "left"
                startX > w * 2f / 3f -> "right"
                else -> "center"
            }
            // The slop is in raw pixels, not dp, so its physical size depends on screen density.
            val touchSlop = 20f
            var isVerticalScroll = false
            var isHorizontalScroll = false
            var swipeDecided = false
            // 中间区域上下滑动与快进快退在一次手势中只触发一次
            var actionTriggered = false

            // Follows only the first pointer in each event. The gesture ends when that pointer is
            // lifted or absent, even if other fingers remain down.
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull()
                if (change == null || !change.pressed) break

                val dx = change.position.x - startX
                val dy = change.position.y - startY

                // The direction is fixed once, by whichever axis has moved further when either
                // first exceeds 20 px. For example, dx = 25 and dy = 10 lock horizontal for the
                // rest of the gesture.
                if (!swipeDecided && (abs(dy) > touchSlop || abs(dx) > touchSlop)) {
                    isVerticalScroll = abs(dy) > abs(dx)
                    isHorizontalScroll = !isVerticalScroll
                    swipeDecided = true
                }

                if (isVerticalScroll) {
                    // Uses the per-event delta, not the total from the start, so the brightness
                    // and volume callbacks receive small increments. Negating makes an upward move
                    // positive: with h = 2000, a 40 px upward step calls onBrightnessChange(0.02).
                    val dyCurrent = change.position.y - change.previousPosition.y
                    when (zone) {
                        "left" -> {
                            activeZone.value = IndicatorType.Brightness
                            indicatorType.value = IndicatorType.Brightness
                            // The callback's return value is stored as the indicator level, so it
                            // is expected to be the resulting absolute level in 0..1.
                            indicatorValue.floatValue = onBrightnessChange(-dyCurrent / h)
                            // The counter changes on every step, so a reader keyed on it sees each
                            // update even when the level repeats.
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
                    // Any decided vertical swipe hides the guide at once, before the release
                    // handling below also does so.
                    if (showingGuide.value) showingGuide.value = false
                }

                if (isHorizontalScroll) {
                    // Seek fires once, on the event where horizontal was decided, using the sign
                    // of dx at that moment. |dx| is above 20 there, so dx is never 0.
                    if (!actionTriggered) {
                        if (dx > 0) {
                            onSeekForward()
                            // The offset is set, not added, so this path always shows a single 15
                            // s step.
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

                // Moves are consumed only after a direction is chosen, so jitter under the slop
                // stays visible to other handlers.
                if (swipeDecided) { change.consume() }
            }
            // Runs once the first pointer is lifted or gone. It clears the zone and records the
            // guide as seen at the end of every gesture, taps included.
            activeZone.value = null
            if (showingGuide.value) showingGuide.value = false
            markVideoGestureGuideShown(context)
            // 未触发滑动时视为单击
            if (!swipeDecided) onTap()
        }
    }
}

/**
 * Preference file and key for the guide flag. They are kept alongside FeatureGuideStore, and
 * isVideoGestureGuideShown checks both.
 */
private const val VIDEO_GESTURE_GUIDE_PREFS = "video_gesture_guide"
private const val KEY_GESTURE_GUIDE_SHOWN = "gesture_guide_shown"

/**
 * 获取当前屏幕亮度 (0f~1f)
 */
fun getScreenBrightness(context: Context): Float {
    // Reads the system-wide setting, whose range is 0..255, so 128 gives about 0.502. This is not
    // the window override that setScreenBrightness writes. Any exception yields 0.5.
    return try {
        val brightness = Settings.System.getFloat(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS
        )
        brightness / 255f
    } catch (e: Exception) {
        0.5f
    }
}

/**
 * 设置当前屏幕亮度 (0.01f~1f)
 */
fun setScreenBrightness(context: Context, brightness: Float) {
    // Only an Activity context has a window; any other context returns without doing anything. The
    // change applies to this window only and leaves the system setting as it is.
    val activity = context as? Activity ?: return
    // The lower bound is 0.01 rather than 0, so a full downward drag dims the window without
    // reaching zero. For example, -0.3 becomes 0.01.
    val value = brightness.coerceIn(0.01f, 1f)
    val layoutParams = activity.window.attributes
    layoutParams.screenBrightness = value
    // The attributes are assigned back because changing the fetched object alone does not update
    // the window.
    activity.window.attributes = layoutParams
}

/**
 * 获取媒体音量百分比 (0f~1f)
 */
fun getMediaVolume(context: Context): Float {
    // Falls back to 0.5 when there is no AudioManager or the stream max is 0, which avoids
    // dividing by zero. For example, step 7 of 15 gives about 0.467.
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0.5f
    val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    return if (max > 0) current.toFloat() / max else 0.5f
}

/**
 * 获取媒体音量档位上限
 */
fun getMediaVolumeMax(context: Context): Int {
    // Also returns 0 when the service is absent, so callers cannot tell that case from a stream
    // with no steps.
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0
    return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
}

/**
 * 获取媒体音量当前档位
 */
fun getMediaVolumeCurrent(context: Context): Int {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
}

/**
 * 设置媒体音量 (0f~1f)
 */
fun setMediaVolume(context: Context, volume: Float) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // toInt truncates, so levels round down to a whole step: 0.5 with max 15 gives 7.5, which
    // becomes step 7. Only exactly 1.0 reaches max.
    val target = (volume.coerceIn(0f, 1f) * max).toInt()
    // Flags 0 change the stream without showing the system volume UI or playing a sound.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
}

/**
 * 检查视频手势指引是否已显示过
 */
fun isVideoGestureGuideShown(context: Context): Boolean {
    // Either source counts as shown, so a completion recorded only in FeatureGuideStore is enough
    // to suppress the guide.
    return FeatureGuideStore.isCompleted(context, FeatureGuideKey.VideoFeed) ||
        context.getSharedPreferences(VIDEO_GESTURE_GUIDE_PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_GESTURE_GUIDE_SHOWN, false)
}

/**
 * 标记视频手势指引已显示
 */
fun markVideoGestureGuideShown(context: Context) {
    // Writes both stores so either check above sees the flag; apply() saves the preference
    // asynchronously.
    FeatureGuideStore.markCompleted(context, FeatureGuideKey.VideoFeed)
    context.getSharedPreferences(VIDEO_GESTURE_GUIDE_PREFS, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(KEY_GESTURE_GUIDE_SHOWN, true)
        .apply()
}

/**
 * 视频播放器手势覆盖层
 * @param isPaused 暂停状态
 * @param onBrightnessChange 亮度变化回调，返回当前亮度
 * @param onVolumeChange 音量变化回调，返回当前音量
 * @param onSeekForward 快进回调
 * @param onSeekBackward 快退回调
 * @param onTap 单击回调
 * @param onCenterVerticalSwipe 中央垂直滑动回调
 * @param modifier Modifier
 * @param content 覆盖层下方的内容
 */
@Composable
fun VideoGestureOverlay(
    isPaused: Boolean,
    onBrightnessChange: (Float) -> Float,
    onVolumeChange: (Float) -> Float,
    onSeekForward: () -> Unit,
    onSeekBackward: () -> Unit,
    onTap: () -> Unit,
    onCenterVerticalSwipe: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Used to read brightness, volume and the guide flag. Reading the window brightness works only
    // when this resolves to an Activity.
    val context = LocalContext.current

    // 指引显示状态
    val showGuide = remember { mutableStateOf(false) }

    // 亮度/音量指示器状态
    val activeIndicator = remember { mutableStateOf<IndicatorType?>(null) }
    // Holds the level returned by the brightness or volume callback, which LevelIndicator
    // displays.
    val indicatorValue = remember { mutableFloatStateOf(0f) }
    // Incremented on each level update; the hide effect is keyed on it, so each update restarts
    // the 1.5 s timer.
    val indicatorTrigger = remember { mutableIntStateOf(0) }

    // 当前垂直滑动所调节的类型
    val currentGesture = remember { mutableStateOf<IndicatorType?>(null) }

    // 快进/快退状态
    val seekOffset = remember { mutableIntStateOf(0) }
    val showSeekIndicator = remember { mutableStateOf(false) }
    // Incremented on each seek so the hide timer restarts even while the seek indicator is already
    // visible.
    val seekTrigger = remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the flag is read once when the overlay enters composition. Later changes
    // in storage do not reopen the guide.
    LaunchedEffect(Unit) {
        if (!isVideoGestureGuideShown(context)) {
            showGuide.value = true
        }
    }

    // 指示器自动隐藏
    LaunchedEffect(indicatorTrigger.intValue) {
        // Each new trigger cancels the previous delay, so the indicator hides 1500 ms after the
        // last adjustment, not the first.
        if (activeIndicator.value != null) {
            delay(1500)
            activeIndicator.value = null
        }
    }

    // Uses the same restart pattern: during rapid swipes the seek indicator stays up until 1500 ms
    // after the last one.
    LaunchedEffect(seekTrigger.intValue) {
        if (showSeekIndicator.value) {
            delay(1500)
            showSeekIndicator.value = false
        }
    }

    // Children draw in order, so the gesture layer sits above the content, and the guide and
    // indicators sit above the gesture layer.
    Box(modifier = modifier) {
        content()

        // 手势检测层
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(showGuide.value) {
                    // The block is keyed on showGuide, so it restarts when the guide opens or
                    // closes. While the guide is shown, this layer detects nothing and touches go
                    // to the guide's click catcher.
                    if (showGuide.value) return@pointerInput
                    // The tap and drag detectors run as two coroutines over the same pointer
                    // stream. Once onDrag consumes a move, the tap detector treats the press as
                    // cancelled rather than as a tap.
                    coroutineScope {
                        launch {
                            detectTapGestures(onTap = { onTap() })
                        }
                        launch {
                            // Per-drag state shared by the three callbacks below. onDragStart
                            // resets it, so no values carry over between drags.
                            var startX = 0f
                            var totalX = 0f
                            var totalY = 0f
                            // Stays null until the first onDrag decides the axis; true means seek
                            // and false means vertical.
                            var horizontal: Boolean? = null
                            var baseLevel = 0f
                            detectDragGestures(
                                onDragStart = { start ->
                                    startX = start.x
                                    totalX = 0f
                                    totalY = 0f
                                    horizontal = null
                                    currentGesture.value = null
                                },
                                onDragEnd = {
                                    if (horizontal == true) {
                                        // The direction comes from the whole horizontal travel,
                                        // judged on release. A drag that goes right and then back
                                        // left past its start counts as backward.
                                        if (totalX > 0f) {
                                            onSeekForward()
                                            // Adds to the shown offset, so swipes made while the
                                            // indicator is up accumulate: two forward swipes show
                                            // +20. The offset resets after the indicator hides.
                                            seekOffset.intValue += 10
                                        } else {
                                            onSeekBackward()
                                            seekOffset.intValue -= 10
                                        }
                                        showSeekIndicator.value = true
                                        seekTrigger.intValue++
                                    } else if (horizontal == false && currentGesture.value == null) {
                                        // A vertical drag in the center third leaves
                                        // currentGesture null, so this fires once on release. A
                                        // cancelled drag reaches neither branch, since no
                                        // onDragCancel is given.
                                        onCenterVerticalSwipe()
                                    }
                                    currentGesture.value = null
                                },
                                onDrag = { change, dragAmount ->
                                    change.consume()
                                    totalX += dragAmount.x
                                    totalY += dragAmount.y
                                    if (horizontal == null) {
                                        // The axis is decided on the first drag event, using
                                        // totals that already include the touch slop
                                        // detectDragGestures waited for.
                                        horizontal = abs(totalX) > abs(totalY)
                                        if (horizontal == false) {
                                            // 左侧调亮度，右侧调音量，中央交给回调
                                            currentGesture.value = when {
                                                // The zone uses the drag start point and the layer's
                                                // pixel width. With width 1080, a start x of 200
                                                // picks brightness and 900 picks volume.
                                                startX < size.width / 3f -> IndicatorType.Brightness
                                                startX > size.width * 2f / 3f -> IndicatorType.Volume
                                                else -> null
                                            }
                                            // A window brightness of 0 or more is the current
                                            // override. A negative value means no override is set,
                                            // so the system setting is read instead. Every other
                                            // case, the center included, reads the media volume.
                                            baseLevel = if (currentGesture.value == IndicatorType.Brightness) {
                                                (context as? Activity)?.window?.attributes?.screenBrightness
                                                    ?.takeIf { it >= 0f } ?: getScreenBrightness(context)
                                            } else {
                                                getMediaVolume(context)
                                            }
                                        }
                                    }
                                    val type = currentGesture.value
                                    if (horizontal == false && type != null && size.height > 0) {
                                        // The absolute target is the level at drag start minus the
                                        // total vertical travel as a fraction of height, so upward
                                        // drags raise it. For example, base 0.4, height 2000 and
                                        // totalY -600 give 0.7. The result is clamped to 0..1.
                                        val target = (baseLevel - totalY / size.height).coerceIn(0f, 1f)
                                        // These callbacks get an absolute level, whereas
                                        // videoGestureHandler passes per-event deltas.
                                        indicatorValue.floatValue = if (type == IndicatorType.Brightness) {
                                            onBrightnessChange(target)
                                        } else {
                                            onVolumeChange(target)
                                        }
                                        activeIndicator.value = type
                                        indicatorTrigger.intValue++
                                    }
                                }
                            )
                        }
                    }
                }
        )

        // 指引遮罩层
        AnimatedVisibility(
            visible = showGuide.value,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            // Confirming hides the guide and saves the flag. Hiding changes showGuide, which
            // restarts the gesture layer's pointerInput.
            VideoFeedGestureGuideOverlay(
                onGotIt = {
                    showGuide.value = false
                    markVideoGestureGuideShown(context)
                }
            )
        }

        // 亮度/音量指示器
        AnimatedVisibility(
            visible = activeIndicator.value != null,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            // Reads the live type, so the indicator switches between brightness and volume if the
            // type changes while it is visible.
            activeIndicator.value?.let { type ->
                LevelIndicator(type, indicatorValue.floatValue)
            }
        }

        // 快进/快退指示器
        AnimatedVisibility(
            visible = showSeekIndicator.value,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            // Shows the accumulated offset. The offset is reset below only after the 300 ms
            // fade-out, so the text does not jump to 0 while fading.
            SeekIndicator(seekOffset.intValue)
        }

        // 快进/快退指示器隐藏后重置偏移
        LaunchedEffect(showSeekIndicator.value) {
            // Also runs on first composition, while the indicator is hidden, and then just clears
            // an offset that is already 0.
            if (!showSeekIndicator.value) {
                delay(300)
                seekOffset.intValue = 0
            }
        }
    }
}

/**
 * 视频短视频功能指引覆盖层
 */
@Composable
fun VideoFeedGestureGuideOverlay(
    onGotIt: () -> Unit
) {
    // Moves the hand image between -16 and 16 dp over 900 ms and back, looping for as long as the
    // guide is shown.
    val transition = rememberInfiniteTransition(label = "video_guide_swipe")
    val swipeOffset by transition.animateFloat(
        initialValue = -16f,
        targetValue = 16f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "video_guide_swipe_y"
    )

    val noRippleSource = remember { MutableInteractionSource() }

    // The full-screen clickable with no indication takes every tap on the background, so nothing
    // under the guide receives it. Only the button below closes the guide.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(
                interactionSource = noRippleSource,
                indication = null
            ) {
                // 拦截点击，防止穿透到下层
            }
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(140.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_feature_guide_video_arrow),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )

                // The hand is shifted 34 dp right of center and then moved vertically by the
                // animated value.
                Image(
                    painter = painterResource(R.drawable.ic_feature_guide_video_hand),
                    contentDescription = null,
                    modifier = Modifier
                        .size(72.dp)
                        .align(Alignment.Center)
                        .offset(x = 34.dp, y = swipeOffset.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))

            Text(
                text = stringResource(R.string.feature_guide_video_title),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.subtitle1.asSingleLine().copy(
                    fontWeight = FontWeight.SemiBold
                )
            )

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))

            Text(
                text = stringResource(R.string.feature_guide_video_desc),
                color = Color.White.copy(alpha = 0.85f),
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.body2.asSingleLine()
            )

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))

            // A separate interaction source with no indication, so the button shows no ripple
            // either.
            val buttonSource = remember { MutableInteractionSource() }
            Text(
                text = stringResource(R.string.feature_guide_got_it),
                modifier = Modifier
                    .background(
                        color = BilliardPalette.color12B978,
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                    )
                    .clickable(
                        interactionSource = buttonSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onGotIt
                    )
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingExtraLarge,
                        vertical = BilliardTheme.dimens.spacingSmall
                    ),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.body2.asSingleLine().copy(
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }
}

/**
 * 亮度/音量档位指示器
 */
@Composable
private fun LevelIndicator(
    type: IndicatorType,
    value: Float
) {
    // Only two kinds are handled; any type other than Brightness is shown as volume.
    val icon = if (type == IndicatorType.Brightness) "☀" else "🔊"
    val label = if (type == IndicatorType.Brightness) "亮度" else "音量"

    // toInt truncates, so 0.678 becomes 67; clamping keeps out-of-range callback results within
    // 0..100 for the text.
    val percentage = (value * 100).toInt().coerceIn(0, 100)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                .background(Color(0xCC000000))
                .padding(
                    horizontal = BilliardTheme.dimens.spacingExtraLarge,
                    vertical = BilliardTheme.dimens.spacingLarge
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = icon,
                color = Color.White,
                style = BilliardTheme.typography.h1.asSingleLine()
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
            Text(
                text = "$label ${percentage}%",
                color = Color.White,
                style = BilliardTheme.typography.body1.asSingleLine().copy(fontWeight = FontWeight.Medium)
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
            // 进度条
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(Color(0xFF555555))
            ) {
                // The fill width is the value's fraction of the 120 dp track. It is clamped
                // separately because the percentage clamp above affects only the text.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(value.coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                        .background(Color.White)
                )
            }
        }
    }
}

/**
 * 快进/快退指示器
 */
@Composable
private fun SeekIndicator(offsetSec: Int) {
    // Any offset of 0 or less takes the second label, and the number already carries its minus
    // sign, so -20 shows as -20s. An offset of 0 also lands here.
    val text = if (offsetSec > 0) "快进 +${offsetSec}s" else "快退 ${offsetSec}s"

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                .background(Color(0xCC000000))
                .padding(
                    horizontal = BilliardTheme.dimens.spacingExtraLarge,
                    vertical = BilliardTheme.dimens.spacingMedium
                ),
            color = Color.White,
            style = BilliardTheme.typography.titleModule.asSingleLine()
        )
    }
}

@FullScreenPreview
@Composable
private fun PreviewVideoGestureOverlay() {
    BilliardTheme {
        // The callbacks return fixed levels, so in preview the indicator always shows 70% for
        // brightness or 50% for volume.
        VideoGestureOverlay(
            isPaused = false,
            onBrightnessChange = { 0.7f },
            onVolumeChange = { 0.5f },
            onSeekForward = { },
            onSeekBackward = { },
            onTap = { },
            onCenterVerticalSwipe = { },
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.DarkGray),
                    contentAlignment = Alignment.Center
                ) {
                    Text("视频内容区域", color = Color.White)
                }
            }
        )
    }
}

@FullScreenPreview
@Composable
private fun PreviewVideoFeedGestureGuideOverlay() {
    BilliardTheme {
        VideoFeedGestureGuideOverlay(
            onGotIt = {}
        )
    }
}
