/*
 * Builds cache keys for schedule groups and scopes, and turns reservation failures into toast
 * effects.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.BattleScheduleGroup
import com.brivirio.billiard.feature.data.R

private const val EVENT_SCOPE_CACHE_KEY = "__event_scope__"

/**
 * Joins the event id and start time with a colon, so groups from different events never share a
 * key.
 */
internal fun BattleScheduleGroup.groupKey(): String = "$eventCanonicalId:$startTime"

/**
 * A null scope falls back to the fixed event-wide key.
 */
internal fun String?.toScopeCacheKey(): String = this ?: EVENT_SCOPE_CACHE_KEY

internal fun AppError.toReservationToastEffect(): TournamentScheduleUiEffect.ShowToast {
    // 预约失败：统一兜底文案，附带后端返回的可展示业务消息（可能为空）。
    val msg = userFacingBizMessageOrNull()
    return TournamentScheduleUiEffect.ShowToast(R.string.data_booking_failed, msg)
}
