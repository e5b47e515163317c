/*
 * Loads client configuration as an AppResult; getCurrentConfig returns null unless an
 * implementation overrides it.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

interface ConfigRepository {
    fun getCurrentConfig(): ClientConfigSnapshot? = null

    suspend fun loadConfigs(): AppResult<ClientConfigSnapshot>
}
