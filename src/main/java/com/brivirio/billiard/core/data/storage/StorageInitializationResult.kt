/*
 * Both Primary and Fallback carry the chosen service. AppStorageService maps Primary to the Mmkv
 * status and uses Fallback's optional error to build the failure.
 */
package com.brivirio.billiard.core.data.storage

import com.brivirio.billiard.core.common.storage.StorageService

/** Resolved local storage implementation, including the original fallback reason. */
sealed interface StorageInitializationResult {
    val service: StorageService

    data class Primary(
        override val service: StorageService,
    ) : StorageInitializationResult

    data class Fallback(
        override val service: StorageService,
        val initializationError: Throwable?,
    ) : StorageInitializationResult
}
