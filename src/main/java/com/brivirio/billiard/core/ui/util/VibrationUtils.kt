/*
 * Plays a short haptic pulse after a reservation toggle succeeds, and branches on whether the
 * manufacturer or brand names a Huawei or Honor device. On those devices one 300 ms full-amplitude
 * pulse is tried through successively older vibrate calls until one returns. Elsewhere a waveform
 * plays once. Exceptions thrown past those attempts are swallowed, so a failed vibration never
 * reaches the caller.
 */
package com.brivirio.billiard.core.ui.util

import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object VibrationUtils {

    /**
     * Waveform timings alternate off and on: wait 0 ms, vibrate 150 ms, then stay off 150 ms.
     */
    private val RESERVATION_TOGGLE_TIMINGS = longArrayOf(0L, 150L, 150L)
    private const val RESERVATION_DURATION_MS = 300L

    /**
     * 预约切换成功后的震动反馈：
     * - HUAWEI / HONOR 强制单次震动 300ms
     * - 其他品牌使用波形（0ms, 150ms, 150ms）
     */
    fun vibrateReservationToggleSuccess(context: Context) {
        val vibrator = vibratorOrNull(context) ?: return
        // Huawei-family devices skip the hasVibrator check, so a vibrator reporting none is still
        // tried.
        if (!isHuaweiFamily() && !vibrator.hasVibrator()) return
        try {
            if (isHuaweiFamily()) {
                vibrateHuawei(vibrator)
            } else {
                vibrateDefault(vibrator)
            }
        } catch (e: Exception) {
            // 震动失败不影响业务
        }
    }

    private fun vibrateHuawei(vibrator: Vibrator) {
        val effect = VibrationEffect.createOneShot(
            RESERVATION_DURATION_MS,
            255,
        )
        // On API 33 and above, touch-usage attributes are tried first, and each failing catch
        // falls through to the next older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && effect != null) {
            try {
                vibrator.vibrate(
                    effect,
                    VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH),
                )
                return
            } catch (e: Exception) {
                // 失败则逐级降级
            }
        }
        effect?.let {
            try {
                vibrator.vibrate(it, huaweiAudioAttributes())
                return
            } catch (e: Exception) {
                try {
                    vibrator.vibrate(it)
                    return
                } catch (e: Exception) {
                    // 继续降级到旧接口
                }
            }
        }
        // Last resort, reached only when no effect-based call returned.
        @Suppress("DEPRECATION")
        vibrator.vibrate(RESERVATION_DURATION_MS)
    }

    /**
     * Repeat index -1 plays the pattern once; this call has no try of its own, so the caller's
     * catch absorbs failures.
     */
    private fun vibrateDefault(vibrator: Vibrator) {
        vibrator.vibrate(
            VibrationEffect.createWaveform(
                RESERVATION_TOGGLE_TIMINGS,
                -1,
            ),
        )
    }

    private fun huaweiAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

    private fun isHuaweiFamily(): Boolean {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val brand = Build.BRAND.orEmpty()
        return manufacturer.contains("huawei", ignoreCase = true) ||
            manufacturer.contains("honor", ignoreCase = true) ||
            brand.contains("huawei", ignoreCase = true) ||
            brand.contains("honor", ignoreCase = true)
    }

    private fun vibratorOrNull(context: Context): Vibrator? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(VibratorManager::class.java)
            val vibrator = manager?.defaultVibrator
            // On Huawei-family devices the manager's vibrator is kept even when hasVibrator is
            // false.
            if (vibrator != null && (isHuaweiFamily() || vibrator.hasVibrator())) {
                return vibrator
            }
            // Otherwise the legacy service is preferred, falling back to the manager's vibrator,
            // which may still be null.
            return context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: vibrator
        }
        @Suppress("DEPRECATION")
        return context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
}
