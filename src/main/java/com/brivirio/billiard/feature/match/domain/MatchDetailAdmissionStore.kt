/*
 * Hands admission payloads between callers by token, each payload taken at most once, with all
 * access synchronized on the store. Tokens count up from 1, and map order keeps the oldest entry
 * first, so once there are more than eight entries the oldest is dropped; for example, the ninth
 * put (token 9) evicts token 1.
 */
package com.brivirio.billiard.feature.match.domain

import java.util.LinkedHashMap

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MatchDetailAdmissionStore @Inject constructor() {
    private val entries = LinkedHashMap<Long, MatchDetailAdmissionPayload>()
    private var nextToken = 0L

    @Synchronized
    fun put(payload: MatchDetailAdmissionPayload): Long {
        nextToken += 1
        entries[nextToken] = payload
        // Drop the oldest entries once the store grows past its limit
        while (entries.size > MAX_ENTRIES) {
            entries.remove(entries.keys.first())
        }
        return nextToken
    }

    @Synchronized
    fun consume(token: Long, matchId: String): MatchDetailAdmissionPayload? {
        // The entry is removed before the id check, so a token used with the wrong matchId is
        // spent anyway and yields null.
        val payload = entries.remove(token) ?: return null
        return payload.takeIf { it.requestedMatchId == matchId }
    }

    private companion object {
        const val MAX_ENTRIES = 8
    }
}
