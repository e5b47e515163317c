/*
 * These are the states initialize publishes: Uninitialized until it runs, then Mmkv, or
 * SharedPreferences with the recorded failure.
 */
package com.brivirio.billiard.core.data.storage

sealed interface LocalStorageBackendStatus {
    data object Uninitialized : LocalStorageBackendStatus

    data object Mmkv : LocalStorageBackendStatus

    data class SharedPreferences(val failure: LocalStorageFailure) : LocalStorageBackendStatus
}
