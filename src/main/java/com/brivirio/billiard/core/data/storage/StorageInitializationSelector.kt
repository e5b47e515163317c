package com.brivirio.billiard.core.data.storage

import com.brivirio.billiard.core.common.storage.StorageService

internal sealed interface StorageInitializationResult {
    val storage: StorageService

    data class Primary(override val storage: StorageService) : StorageInitializationResult
    data class Fallback(
        override val storage: StorageService,
        val failure: Throwable?
    ) : StorageInitializationResult
}

internal fun selectInitialStorage(
    fallbackPreviouslyActivated: Boolean,
    primaryFactory: () -> StorageService,
    fallbackFactory: () -> StorageService
): StorageInitializationResult {
    // Once fallback has been used, primary is never attempted again; failure is null because
    // nothing failed on this run.
    if (fallbackPreviouslyActivated) {
        return StorageInitializationResult.Fallback(
            storage = fallbackFactory(),
            failure = null
        )
    }

    return try {
        StorageInitializationResult.Primary(primaryFactory())
    } catch (error: Throwable) {
        // Fatal VM errors and thread death are rethrown; any other throwable selects fallback, and
        // a throw from fallbackFactory propagates.
        if (error is VirtualMachineError || error is ThreadDeath) {
            throw error
        }
        StorageInitializationResult.Fallback(
            storage = fallbackFactory(),
            failure = error
        )
    }
}
