/*
 * Keeps profiles under increasing Long tokens so each can be fetched later by token, at most once
 * through consume. Every method synchronizes on the object, and at most eight entries are kept.
 */
package com.brivirio.billiard.feature.data.domain

import com.brivirio.billiard.core.data.repository.PlayerProfile

object PlayerProfileAdmissionStore {

    private const val MAX_ENTRIES = 8

    private val entries = LinkedHashMap<Long, PlayerProfile>()
    private var nextToken = 0L

    @Synchronized
    fun put(profile: PlayerProfile): Long {
        nextToken += 1
        entries[nextToken] = profile
        // Evict the oldest entries once the cap is exceeded
        while (entries.size > MAX_ENTRIES) {
            // Insertion order makes the first key the oldest; after eight puts with nothing
            // consumed, the ninth put drops token 1.
            entries.remove(entries.keys.first())
        }
        return nextToken
    }

    @Synchronized
    fun consume(token: Long): PlayerProfile? =
        entries.remove(token)

    @Synchronized
    fun remove(token: Long) {
        entries.remove(token)
    }

    @Synchronized
    internal fun clear() {
        entries.clear()
    }
}
