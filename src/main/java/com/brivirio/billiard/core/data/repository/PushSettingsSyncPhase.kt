/*
 * Lists the stages a push settings sync can be in.
 */
package com.brivirio.billiard.core.data.repository

enum class PushSettingsSyncPhase {
    Synced,
    Pending,
    Syncing,
    Failed,
}
