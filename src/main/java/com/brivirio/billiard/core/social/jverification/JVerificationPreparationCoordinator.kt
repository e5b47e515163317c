/*
 * Runs preparation attempts one at a time, so concurrent callers never overlap.
 */
package com.brivirio.billiard.core.social.jverification

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class JVerificationPreparationCoordinator {
    private val mutex = Mutex()

    suspend fun prepare(
        attempt: suspend () -> JVerificationResult<Unit>,
    ): JVerificationResult<Unit> = mutex.withLock {
        attempt()
    }
}
