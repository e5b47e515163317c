/*
 * Tracks a 60-second SMS resend cooldown per scene by storing an absolute deadline in milliseconds
 * under the scene's key. start writes now plus the cooldown, and remainingSeconds later derives
 * whole seconds from that stored deadline. Storage is three plain functions backed by
 * StorageService or an in-memory map, with an injectable clock.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

class SmsCodeCooldownStore private constructor(
    private val readDeadlineMillis: (String) -> Long,
    private val writeDeadlineMillis: (String, Long) -> Unit,
    private val removeDeadline: (String) -> Unit,
    private val currentTimeMillis: () -> Long,
) {
    /**
     * A key never written reads as 0, which remainingSeconds treats as no cooldown.
     */
    constructor(
        storage: StorageService,
        currentTimeMillis: () -> Long = { System.currentTimeMillis() },
    ) : this(
        readDeadlineMillis = { key -> storage.getLong(key, 0L) },
        writeDeadlineMillis = storage::putLong,
        removeDeadline = storage::remove,
        currentTimeMillis = currentTimeMillis,
    )

    @Synchronized
    fun remainingSeconds(scene: SmsCodeCooldownScene): Int {
        val deadline = readDeadlineMillis(scene.storageKey)
        val remainingMillis = deadline - currentTimeMillis()
        if (remainingMillis > 0L) {
            // Round up so a partial second still counts as one
            val roundedSeconds = (remainingMillis + MILLIS_PER_SECOND - 1L) / MILLIS_PER_SECOND
            // For example, 1500 ms left gives (1500 + 999) / 1000 = 2; the cap keeps a deadline
            // far ahead, such as after the clock moves back, from exceeding 60.
            return roundedSeconds.coerceAtMost(COOLDOWN_SECONDS.toLong()).toInt()
        }
        // Expired deadline: clear the stored value
        if (deadline > 0L) {
            removeDeadline(scene.storageKey)
        }
        return 0
    }

    @Synchronized
    fun start(scene: SmsCodeCooldownScene): Int {
        writeDeadlineMillis(scene.storageKey, currentTimeMillis() + COOLDOWN_MILLIS)
        return COOLDOWN_SECONDS
    }

    companion object {
        const val COOLDOWN_SECONDS = 60

        private const val COOLDOWN_MILLIS = COOLDOWN_SECONDS * 1000L
        private const val MILLIS_PER_SECOND = 1000L

        /**
         * Deadlines live only in this map, so they are lost with the instance.
         */
        fun inMemory(currentTimeMillis: () -> Long = { System.currentTimeMillis() }): SmsCodeCooldownStore {
            val deadlines = mutableMapOf<String, Long>()
            return SmsCodeCooldownStore(
                readDeadlineMillis = { key -> deadlines[key] ?: 0L },
                writeDeadlineMillis = { key, deadline -> deadlines[key] = deadline },
                removeDeadline = deadlines::remove,
                currentTimeMillis = currentTimeMillis,
            )
        }
    }
}
