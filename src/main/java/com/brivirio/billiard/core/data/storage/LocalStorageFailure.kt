package com.brivirio.billiard.core.data.storage

/** Why the app selected SharedPreferences. */
data class LocalStorageFailure(
    val id: Long,
    val causeType: String,
    val causeMessage: String,
    val restoredFromPreviousLaunch: Boolean,
)
