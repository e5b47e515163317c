/*
 * Sends a push-click analytics event only when the payload has a landing page type, a push ID and
 * a business ID; otherwise it logs a warning and sends nothing.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.im.push.ImPushPayload

/**
 * Reports push click events as Umeng custom events.
 */
object PushClickReporter {

  private const val TAG = "PushClickReporter"

  fun report(payload: ImPushPayload, pushIdFallback: String? = null) {
    // A null or blank payload pushId falls back to the trimmed pushIdFallback, so " " with
    // fallback "p1" gives "p1".
    val pushId = payload.pushId?.trim().orEmpty().ifEmpty {
      pushIdFallback?.trim().orEmpty()
    }
    val bizId = payload.bizId?.trim().orEmpty()
    val type = payload.extra?.landingPageType?.code
    if (type == null) {
      AppLogger.w(TAG, "Skip push_click: missing landingPageType")
      return
    }
    if (pushId.isEmpty() || bizId.isEmpty()) {
      AppLogger.w(TAG, "Skip push_click: missing pushId or bizId")
      return
    }
    UmengTrack.pushClick(
      pushId = pushId,
      bizType = payload.bizType.code.toString(),
      landingPageType = type.toString(),
      bizId = bizId,
    )
  }
}
