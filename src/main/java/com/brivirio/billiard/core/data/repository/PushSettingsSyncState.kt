/*
 * Snapshot of a push settings sync: phase, a revision counter starting at 0, and an optional
 * AppError.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError

data class PushSettingsSyncState(
    val phase: PushSettingsSyncPhase = PushSettingsSyncPhase.Synced,
    val revision: Long = 0L,
    val error: AppError? = null,
)
