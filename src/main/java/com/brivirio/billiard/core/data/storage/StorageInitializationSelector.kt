package com.brivirio.billiard.core.data.storage

import com.brivirio.billiard.core.common.storage.StorageService

internal fun selectInitialStorage(
    fallbackWasActive: Boolean,
    initializePrimary: () -> StorageService,
    createFallback: () -> StorageService
): StorageInitializationResult {
    // Once fallback has been used, primary is never attempted again; failure is null because
    // nothing failed on this run.
    if (fallbackWasActive) {
        return StorageInitializationResult.Fallback(
            service = createFallback(),
            initializationError = null
        )
    }

    return try {
        StorageInitializationResult.Primary(initializePrimary())
    } catch (error: Throwable) {
        // Fatal VM errors and thread death are rethrown; any other throwable selects fallback, and
        // a throw from createFallback propagates.
        if (error is VirtualMachineError || error is ThreadDeath) {
            throw error
        }
        StorageInitializationResult.Fallback(
            service = createFallback(),
            initializationError = error
        )
    }
}
