/*
 * Picks a video's starting screen orientation by asking the fullscreen activity to detect it, and
 * falls back to sensor landscape for any other context.
 */
package com.brivirio.billiard.core.media.screen

import android.content.Context
import android.content.pm.ActivityInfo
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity

/**
 * 检测视频方向，决定初始横竖屏。
 *
 * context 不是 [VideoFullscreenActivity] 时默认横屏（SCREEN_ORIENTATION_SENSOR_LANDSCAPE）。
 */
internal suspend fun detectOrientation(context: Context, videoUrl: String): Int {
    val activity = context as? VideoFullscreenActivity
    // The as? cast gives null for any other context, so the elvis operator returns the landscape
    // default.
    return activity?.detectVideoOrientation(videoUrl) ?: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}
